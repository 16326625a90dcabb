/*
 * Runs the client side of the host protocol over one socket. connectToHost opens it, then
 * getInitResponse and getStartNaturalResponse exchange the handshake on the caller's thread under
 * a read timeout. After a successful logon, a daemon reader thread does all reads, stores each
 * SCREEN in shared fields and records a DISCONNECT or lost connection in hostStatus, waking
 * waiters with notifyAll. checkStatus lets request threads wait on that state. The calls must come
 * in the order connect, init, logon, then status checks and input.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.utilities.NUScreenDefs;
import com.zallador.natural.unicode.utilities.NaturalUnicodeSJBLocalBusiness;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * The connection to the Natural host over TCP. Each message is a frame: the number of its parts,
 * then each part as modified UTF-8 (DataOutputStream.writeUTF); the first part names the message.
 * <pre>
 * to the host:   INIT clientAddress platform
 *                LOGON user password newPassword program parameters fillerCharacter applicationName
 *                INPUT inputXML | ACK | BYE
 * from the host: INITRESP serverInitStatus naturalVersion interfaceVersion serverTypeID
 *                LOGONRESP startNatStatus logonMessage messages
 *                SCREEN windowID rows cols asynch ackWanted rtl rich screenXML
 *                DISCONNECT code message
 * </pre>
 * After a successful logon the host sends the first screen; later screens and the disconnect are
 * read by a thread of this bean, and checkStatus reports them.
 */
public class NatUniBean implements NaturalUnicodeSJBLocalBusiness {

    private static final NatLogger LOGGER = NatLogger.getLogger(NatUniBean.class.getName());

    private SessionData sessionData;
    private String clientAddress;
    private int platform;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * One instance is reused: init and logon fill different fields of it, and both methods return
     * it.
     */
    private final NUHandShakeResponseDef response = new NUHandShakeResponseDef();
    private String logonMessage;

    private NUScreenDefs currentScreen;
    private NUScreenDefs lastWebIOScreen;
    private boolean newScreen;
    private boolean asynchMode;
    private boolean asynchAck;
    private boolean rtl;
    private boolean rich;
    private boolean screenUpdate;
    /** 0 connected, 2 the host ended the session, 3 the connection was lost */
    private int hostStatus;
    private boolean disconnected;
    private String disconnectionMessage = "";
    private int disconnectCode;

    public int connectToHost(SessionData sessionData, String clientAddress, int platform) {
        this.sessionData = sessionData;
        this.clientAddress = clientAddress;
        this.platform = platform;
        try {
            // A missing or non-numeric port throws here and is reported as 1000, like a refused
            // connection.
            socket = new Socket(sessionData.getServerAddress(), Integer.parseInt(sessionData.getServerPort().trim()));
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            return 0;
        } catch (Exception ex) {
            LOGGER.info("Connect to " + sessionData.getServerAddress() + ":" + sessionData.getServerPort()
                    + " failed: " + ex);
            return 1000;
        }
    }

    public String getLogonMessage() {
        return logonMessage;
    }

    public NUHandShakeResponseDef getInitResponse(int timeout) throws IOException {
        // The timeout is in seconds; if the host does not answer in time, read throws
        // SocketTimeoutException to the caller.
        socket.setSoTimeout(timeout * 1000);
        write("INIT", clientAddress, String.valueOf(platform));
        String[] init = read("INITRESP");
        // Fields are read by position: e.g. INITRESP 0 9.2 5 3 gives status 0, version "9.2",
        // interface "5" and server type 3.
        response.setInitResponse(Integer.parseInt(init[1]), init[2], init[3], Integer.parseInt(init[4]));
        return response;
    }

    public NUHandShakeResponseDef getStartNaturalResponse(int timeout) throws IOException {
        socket.setSoTimeout(timeout * 1000);
        write("LOGON", sessionData.getStoredUser(), sessionData.getPassword(), sessionData.getNewPassword(),
                sessionData.getNaturalApp(), sessionData.getParameters(), sessionData.getFillerCharacter(),
                sessionData.getApplicationName());
        String[] logon = read("LOGONRESP");
        // The message is kept whatever the status, so getLogonMessage also shows the host's text
        // for a failed logon.
        logonMessage = logon[2];
        response.setStartNaturalResponse(Integer.parseInt(logon[1]), logon[2], logon[3]);
        if (response.getStartNatStatus() == 0) {
            // The first screen is read still under the timeout and before the reader thread
            // starts, so only one thread reads the stream at a time.
            screen(read("SCREEN"));
            // The timeout is removed so that the reader can wait between screens without a timeout
            // being taken for a lost connection.
            socket.setSoTimeout(0);
            Thread reader = new Thread(this::readFromHost, "NatUniBean " + sessionData.getServerAddress());
            reader.setDaemon(true);
            reader.start();
        } else {
            disconnectFromHost();
        }
        return response;
    }

    private void write(String... parts) throws IOException {
        if (sessionData.getTraceFlag()) {
            // For LOGON only the message name is traced, which keeps the passwords out of the log.
            LOGGER.info("To host: " + (parts[0].equals("LOGON") ? parts[0] : Arrays.toString(parts)));
        }
        synchronized (out) {
            out.writeInt(parts.length);
            for (String part : parts) {
                // writeUTF rejects null, so null parts go out as empty strings and the part count
                // stays fixed.
                out.writeUTF(part == null ? "" : part);
            }
            out.flush();
        }
    }

    private String[] read(String expected) throws IOException {
        String[] parts = new String[in.readInt()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = in.readUTF();
        }
        if (sessionData.getTraceFlag()) {
            LOGGER.info("From host: " + Arrays.toString(parts));
        }
        // A null expected name accepts any message, as the reader thread needs; a mismatch is an
        // IOException like a broken stream.
        if (expected != null && !expected.equals(parts[0])) {
            throw new IOException("Expected " + expected + " from host, got " + parts[0]);
        }
        return parts;
    }

    private synchronized void screen(String[] screen) {
        currentScreen = new NUScreenDefs(Integer.parseInt(screen[1]), Integer.parseInt(screen[2]),
                Integer.parseInt(screen[3]), screen[8]);
        asynchMode = Boolean.parseBoolean(screen[4]);
        asynchAck = Boolean.parseBoolean(screen[5]);
        rtl = Boolean.parseBoolean(screen[6]);
        rich = Boolean.parseBoolean(screen[7]);
        if (!rich) {
            lastWebIOScreen = currentScreen;
        }
        // newScreen stays set until checkStatus or screenInput clears it, so a screen that arrives
        // before anyone waits is not missed; a later screen simply replaces it.
        newScreen = true;
        notifyAll();
    }

    /**
     * Unknown message names are ignored; the loop ends only on DISCONNECT or a read error.
     */
    private void readFromHost() {
        try {
            while (true) {
                String[] message = read(null);
                if (message[0].equals("SCREEN")) {
                    screen(message);
                } else if (message[0].equals("DISCONNECT")) {
                    synchronized (this) {
                        disconnectCode = Integer.parseInt(message[1]);
                        disconnectionMessage = message[2];
                        hostStatus = 2;
                        notifyAll();
                    }
                    return;
                }
            }
        } catch (IOException ex) {
            connectionLost();
        }
    }

    private synchronized void connectionLost() {
        // Only a live status becomes 3, so a DISCONNECT already recorded as 2 survives the socket
        // failing afterwards.
        if (hostStatus == 0) {
            hostStatus = 3;
        }
        notifyAll();
    }

    /**
     * Returns 1 for a new screen, else hostStatus, or 4 when blocking timed out or was
     * interrupted; e.g. block true, 30 seconds, nothing arrives: the loop returns 4 after 30
     * seconds. Without block it returns at once.
     */
    public synchronized int checkStatus(boolean block, int timeoutSeconds) {
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        // The loop guards against spurious wakeups and recomputes the remaining time on each pass.
        while (block && !newScreen && hostStatus == 0) {
            long wait = end - System.currentTimeMillis();
            if (wait <= 0) {
                return 4;
            }
            try {
                wait(wait);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return 4;
            }
        }
        // A new screen is reported before a disconnect: if both arrived, this call returns 1 and
        // the next returns 2.
        if (newScreen) {
            newScreen = false;
            return 1;
        }
        return hostStatus;
    }

    public synchronized void webIOScreenUpdateStart() {
        screenUpdate = true;
    }

    public synchronized void webIOScreenUpdateEnd() {
        screenUpdate = false;
    }

    public synchronized NUScreenDefs getCurrentScreen() {
        return currentScreen;
    }

    public synchronized NUScreenDefs getLastWebIOScreen() {
        return lastWebIOScreen;
    }

    public synchronized boolean getAsynchModeFlag() {
        return asynchMode;
    }

    public synchronized boolean getAsynchAck() {
        return asynchAck;
    }

    /**
     * The ACK is sent outside the lock so that a slow write does not hold up the reader thread's
     * screen updates.
     */
    public void sendAsynchAckFlag() {
        synchronized (this) {
            asynchAck = false;
        }
        send("ACK");
    }

    public synchronized boolean isRichScreen() {
        return rich;
    }

    public synchronized boolean getRTLFlag() {
        return rtl;
    }

    public synchronized String getDisconnectionMessage() {
        return disconnectionMessage;
    }

    public synchronized void setDisconnectionMessage(String message) {
        disconnectionMessage = message;
    }

    public synchronized int getDisconnectCode() {
        return disconnectCode;
    }

    public void screenInput(String inputXML) {
        synchronized (this) {
            // the screen that is answered is no longer new; the next status is the host's answer
            newScreen = false;
        }
        // A failed send is not thrown; it marks the connection lost, which checkStatus then
        // reports as 3.
        send("INPUT", inputXML);
    }

    private void send(String... parts) {
        try {
            write(parts);
        } catch (IOException ex) {
            LOGGER.logWarnException(getClass().getName(), "send", ex);
            connectionLost();
        }
    }

    public void disconnectFromHost() {
        boolean connected;
        synchronized (this) {
            // socket is null when connectToHost failed, so nothing is sent or closed.
            if (disconnected || socket == null) {
                return;
            }
            disconnected = true;
            connected = hostStatus == 0;
        }
        if (connected) {
            send("BYE");
        }
        try {
            // Closing makes the reader's blocked read throw, which ends that thread through
            // connectionLost.
            socket.close();
        } catch (IOException ex) {
            LOGGER.fine("close: " + ex);
        }
    }

    public void remove() {
        disconnectFromHost();
        synchronized (this) {
            currentScreen = null;
            lastWebIOScreen = null;
        }
    }
}
