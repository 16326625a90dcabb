/*
 * Immutable pair of a user ID and its password from sessions.xml, found by name through
 * NUSessionDetails.
 */
package com.zallador.natural.unicode.config;

/**
 * A user of sessions.xml with the decrypted password.
 */
public class UserData {

    private final String name;
    private final String password;

    public UserData(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
