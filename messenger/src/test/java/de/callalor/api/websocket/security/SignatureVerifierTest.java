/*
 * Checks that SignatureVerifier accepts a signature made by the adapter API's Signer over the same
 * challenge and key. It also checks that the signature is rejected when the challenge or the key
 * differs.
 */
package de.callalor.api.websocket.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.callalor.xp.adapter.api.internal.security.Signer;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

class SignatureVerifierTest {

    @Test
    void acceptsChallengeSignedByTheApiAndRejectsOtherChallengeOrKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair adapterKey = generator.generateKeyPair();
        // A random 32-byte challenge, signed with the private key of a fresh 2048-bit RSA pair.
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);

        byte[] signature = new Signer(adapterKey.getPrivate()).sign(ByteBuffer.wrap(challenge));

        SignatureVerifier verifier = new SignatureVerifier();
        assertTrue(verifier.verify(challenge, signature, adapterKey.getPublic().getEncoded()));

        byte[] otherChallenge = challenge.clone();
        // Flipping the lowest bit of the first byte changes the challenge by one bit.
        otherChallenge[0] ^= 1;
        assertFalse(verifier.verify(otherChallenge, signature, adapterKey.getPublic().getEncoded()));
        // A second generated pair gives a public key that did not make the signature.
        assertFalse(verifier.verify(challenge, signature, generator.generateKeyPair().getPublic().getEncoded()));
    }
}
