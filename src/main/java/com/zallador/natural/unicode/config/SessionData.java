/*
 * Holds the settings of one session. The XML constructor fills them from a session element of
 * sessions.xml, while the no-argument constructor starts from the field defaults and the setters
 * fill in values later. Each use flag is true only when the matching element or attribute gave a
 * non-empty value; only the XML constructor and setStoredUser set these flags. NatUniBean sends
 * the stored user, the passwords, program, parameters, filler character and application name in
 * its LOGON message.
 */
package com.zallador.natural.unicode.config;

import org.jdom.Element;

/**
 * The run-time settings of one session: taken from a session element of sessions.xml, or empty
 * when the logon gives them all. A getUseX method tells whether the configured session gives X.
 */
public class SessionData {

    private String sessionId;
    private String serverAddress;
    private String serverPort;
    private boolean useServerDetails;
    private String storedUser;
    private boolean useStoredUser;
    private String password;
    private String newPassword;
    private String naturalApp;
    private boolean useNaturalApp;
    private String parameters;
    private boolean useParameters;
    /**
     * "60" stays when nattimeout is absent or empty, and getInitTimeout parses it.
     */
    private String serverTimeout = "60";
    private boolean useServerTimeout;
    private boolean traceFlag;
    private String fillerCharacter;
    private String applicationName;
    /**
     * Unlike most text fields, the two conversion fields start as empty strings, not null.
     */
    private String convertFrom = "";
    private String convertTo = "";
    private String doubleClickBehavior = "50";
    private boolean showPFKeyNumbers;
    /**
     * Numeric field checking is on unless a screen element turns it off.
     */
    private boolean checkNumFields = true;
    private boolean autoSkip;

    public SessionData() {
    }

    /**
     * Takes the settings of a session element of sessions.xml. The password of a user flagged
     * encrypted="true" is decrypted.
     */
    SessionData(Element session) {
        sessionId = session.getAttributeValue("id");
        // Boolean.parseBoolean gives false for a missing attribute, so tracing is on only for
        // "true" in any case.
        traceFlag = Boolean.parseBoolean(session.getAttributeValue("trace"));
        Element user = session.getChild("user");
        if (user != null) {
            storedUser = user.getAttributeValue("id");
            useStoredUser = given(storedUser);
            // The password counts as plain text unless encrypted is "true" in any case;
            // encrypted="TRUE" also routes it through decrypt, while a missing attribute keeps it
            // as given.
            setPassword(user.getAttributeValue("pwd"), !"true".equalsIgnoreCase(user.getAttributeValue("encrypted")));
        }
        serverAddress = session.getChildText("natural_server");
        serverPort = session.getChildText("natural_port");
        // Only the address decides useServerDetails; a port without an address is stored, but the
        // flag stays false.
        useServerDetails = given(serverAddress);
        naturalApp = session.getChildText("natural_program");
        useNaturalApp = given(naturalApp);
        parameters = session.getChildText("natural_parameter");
        useParameters = given(parameters);
        // getChildText returns null for an absent element, so given treats absent and empty alike.
        useServerTimeout = given(session.getChildText("nattimeout"));
        if (useServerTimeout) {
            serverTimeout = session.getChildText("nattimeout");
        }
        if (session.getChild("convert_from") != null) {
            convertFrom = session.getChildText("convert_from");
        }
        if (session.getChild("convert_to") != null) {
            convertTo = session.getChildText("convert_to");
        }
        if (given(session.getChildText("double_click"))) {
            doubleClickBehavior = session.getChildText("double_click");
        }
        Element screen = session.getChild("screen");
        if (screen != null) {
            showPFKeyNumbers = Boolean.parseBoolean(screen.getAttributeValue("showfkeynumbers"));
            // Any value but "false", a missing attribute included, keeps checking on; the other
            // two screen attributes are on only for "true".
            checkNumFields = !"false".equalsIgnoreCase(screen.getAttributeValue("checknumfields"));
            autoSkip = Boolean.parseBoolean(screen.getAttributeValue("autoskip"));
        }
        fillerCharacter = session.getChildText("filler_character");
        applicationName = session.getChildText("application_name");
    }

    /**
     * True for any non-empty string, so text made only of spaces counts as given.
     */
    private static boolean given(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * Decrypts a password written by NatPasswd; text that does not decrypt is kept as it is.
     */
    static String decrypt(String value) {
        // Every failure, whether bad Base64, a failing tag check or a null value, returns the
        // input unchanged, so callers cannot tell a failed decryption from a plain password.
        try {
            return new NatPasswd().decryptPasswordOS(value);
        } catch (Exception ex) {
            return value;
        }
    }

    /** @return the session ID of sessions.xml, null for an empty session */
    public String getSessionId() {
        return sessionId;
    }

    public boolean getUseServerDetails() {
        return useServerDetails;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public boolean getUseStoredUser() {
        return useStoredUser;
    }

    public String getStoredUser() {
        return storedUser;
    }

    /**
     * This is the only setter that also sets a use flag.
     */
    public void setStoredUser(String storedUser, boolean useStoredUser) {
        this.storedUser = storedUser;
        this.useStoredUser = useStoredUser;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @param plainText false when the password is still encrypted; it is then decrypted
     */
    public void setPassword(String password, boolean plainText) {
        // A null password is stored as null without a decryption attempt, whatever plainText says.
        this.password = plainText || password == null ? password : decrypt(password);
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public boolean getUseNaturalApp() {
        return useNaturalApp;
    }

    public String getNaturalApp() {
        return naturalApp;
    }

    public void setNaturalApp(String naturalApp) {
        this.naturalApp = naturalApp;
    }

    public boolean getUseParameters() {
        return useParameters;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public boolean getUseServerTimeout() {
        return useServerTimeout;
    }

    public String getServerTimeout() {
        return serverTimeout;
    }

    /**
     * @return the seconds to wait for the host's answers during the logon handshake
     */
    public int getInitTimeout() {
        // Surrounding spaces are trimmed, so " 60 " gives 60, but non-numeric text such as "60s"
        // throws NumberFormatException.
        return Integer.parseInt(serverTimeout.trim());
    }

    public boolean getTraceFlag() {
        return traceFlag;
    }

    public void setTraceFlag(boolean traceFlag) {
        this.traceFlag = traceFlag;
    }

    public String getFillerCharacter() {
        return fillerCharacter;
    }

    public void setFillerCharacter(String fillerCharacter) {
        this.fillerCharacter = fillerCharacter;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getConvertFrom() {
        return convertFrom;
    }

    public String getConvertTo() {
        return convertTo;
    }

    public String getDoubleClickBehavior() {
        return doubleClickBehavior;
    }

    public boolean getShowPFKeyNumbers() {
        return showPFKeyNumbers;
    }

    public boolean getCheckNumFields() {
        return checkNumFields;
    }

    public boolean getAutoSkip() {
        return autoSkip;
    }
}
