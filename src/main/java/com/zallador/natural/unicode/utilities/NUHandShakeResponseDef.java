package com.zallador.natural.unicode.utilities;

/**
 * The host's answers to the handshake and to the logon of one connection.
 */
public class NUHandShakeResponseDef {

    private int serverInitStatus;
    private String naturalVersion;
    private String nwoInterfaceVersion;
    private int serverTypeID;
    private int startNatStatus;
    private String logonMessage;
    private String messages;

    /**
     * @param serverInitStatus 0/1 ok, 2 version too old, 3 protocol error
     * @param serverTypeID 1 mainframe, 2 Natural Security, 3 UNIX, 4 Windows
     */
    public void setInitResponse(int serverInitStatus, String naturalVersion, String nwoInterfaceVersion,
            int serverTypeID) {
        this.serverInitStatus = serverInitStatus;
        this.naturalVersion = naturalVersion;
        this.nwoInterfaceVersion = nwoInterfaceVersion;
        this.serverTypeID = serverTypeID;
    }

    /**
     * @param startNatStatus 0 ok, 1 password expired, 2 logon failed, 3 set new password failed,
     *            5 Natural error, 6 other error, 7 old protocol version
     */
    public void setStartNaturalResponse(int startNatStatus, String logonMessage, String messages) {
        this.startNatStatus = startNatStatus;
        this.logonMessage = logonMessage;
        this.messages = messages;
    }

    public int getServerInitStatus() {
        return serverInitStatus;
    }

    public String getNaturalVersion() {
        return naturalVersion;
    }

    public String getNwoInterfaceVersion() {
        return nwoInterfaceVersion;
    }

    public int getServerTypeID() {
        return serverTypeID;
    }

    public int getStartNatStatus() {
        return startNatStatus;
    }

    public String getLogonMessage() {
        return logonMessage;
    }

    public String getMessages() {
        return messages;
    }
}
