package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.utilities.NUScreenDefs;

/**
 * The screen side of a connection to the Natural host, as ClientCommand uses it.
 */
public interface NatUnicodeConnectionInterface {

    /** Marks that a screen is being fetched or sent. */
    void webIOScreenUpdateStart();

    void webIOScreenUpdateEnd();

    /**
     * @param block wait for a screen or the end of the session
     * @param timeoutSeconds how long to wait when blocking
     * @return 1 a new screen is ready, 2 the host ended the session, 3 the connection was lost,
     *         4 time-out, 0 no screen yet
     */
    int checkStatus(boolean block, int timeoutSeconds);

    NUScreenDefs getCurrentScreen();

    /** @return the last screen that was not a rich screen */
    NUScreenDefs getLastWebIOScreen();

    /** @return true while the current screen was sent asynchronously */
    boolean getAsynchModeFlag();

    /** @return true while the host waits for the acknowledgement of an asynchronous screen */
    boolean getAsynchAck();

    void sendAsynchAckFlag();

    boolean isRichScreen();

    boolean getRTLFlag();

    String getDisconnectionMessage();

    void setDisconnectionMessage(String message);

    int getDisconnectCode();

    void disconnectFromHost();

    /** Releases the connection after its disconnect. */
    void remove();

    /** Sends the user's input XML to the host. */
    void screenInput(String inputXML);
}
