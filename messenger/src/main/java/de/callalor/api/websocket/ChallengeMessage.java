/*
 * Each instance gets 32 fresh bytes from one shared SecureRandom; the getter returns that same
 * array.
 */
package de.callalor.api.websocket;

import java.security.SecureRandom;

public class ChallengeMessage {
    private static final SecureRandom RANDOM = new SecureRandom();
    private byte[] challenge = new byte[32];

    public ChallengeMessage() {
        RANDOM.nextBytes(challenge);
    }

    public byte[] getChallenge() {
        return challenge;
    }
}
