/*
 * Holds the values of the logon form as a serializable bean with plain getters and setters, so it
 * can be stored in the HTTP session.
 */
package com.zallador.natural.unicode.web;

import java.io.Serializable;

/**
 * The logon details given on the logon page, kept in the HTTP session as "logonDetails".
 */
public class StoredData implements Serializable {

    /**
     * The -1 default means that no configured session was chosen until a setter changes it.
     */
    private int connectionID = -1;
    private String serverAddress;
    private String serverPort;
    private String username;
    private String password;
    /**
     * Starts as an empty string, and the setter turns null into an empty string as well, so
     * getNewPassword never returns null.
     */
    private String newPassword = "";
    private String natapp;
    private String parameters;
    private int activationValue;

    /** @return the index of the configured session, negative for none */
    public int getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(int connectionID) {
        this.connectionID = connectionID;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        // For example, setNewPassword(null) followed by getNewPassword() gives "" rather than
        // null.
        this.newPassword = newPassword == null ? "" : newPassword;
    }

    public String getNatapp() {
        return natapp;
    }

    public void setNatapp(String natapp) {
        this.natapp = natapp;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setActivationValue(int activationValue) {
        this.activationValue = activationValue;
    }
}
