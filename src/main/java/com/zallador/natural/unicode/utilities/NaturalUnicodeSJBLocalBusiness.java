package com.zallador.natural.unicode.utilities;

import com.zallador.natural.unicode.config.SessionData;

/**
 * The logon side of a connection to the Natural host.
 */
public interface NaturalUnicodeSJBLocalBusiness {

    /**
     * Opens the connection to the server and port of the session.
     *
     * @return 0 connected, 1000 connect failed
     */
    int connectToHost(SessionData sessionData, String clientAddress, int platform);

    /**
     * @return the host's logon message, or a message why the connect failed; null for none
     */
    String getLogonMessage();

    /**
     * Exchanges the initial handshake, waiting at most timeout seconds.
     */
    NUHandShakeResponseDef getInitResponse(int timeout) throws Exception;

    /**
     * Logs on and starts Natural, waiting at most timeout seconds.
     */
    NUHandShakeResponseDef getStartNaturalResponse(int timeout) throws Exception;

    void disconnectFromHost();
}
