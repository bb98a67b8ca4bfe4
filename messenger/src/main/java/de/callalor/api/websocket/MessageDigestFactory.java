/*
 * Creates MD5 MessageDigest objects; each call returns a new, independent digest instance.
 */
package de.callalor.api.websocket;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestFactory {

    public MessageDigest createMD5MessageDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5");
    }

}
