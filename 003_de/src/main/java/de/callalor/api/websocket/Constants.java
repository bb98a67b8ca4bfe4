package de.callalor.api.websocket;

public class Constants {

    /**
     * Key manager password handed to the SSL context factory for the server keystore.
     */
    public static final String KEY_PASSWORD = "<KEY_PASSWORD>";
}
