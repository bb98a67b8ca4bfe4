package de.callalor.api.websocket;

public class Constants {

    /**
     * Password of the server key entry in the keystore made by SSLCertificateFactory; also handed
     * to the SSL context factory as key manager password, so both must be this one value.
     */
    public static final String KEY_PASSWORD = "<KEY_PASSWORD>";
}
