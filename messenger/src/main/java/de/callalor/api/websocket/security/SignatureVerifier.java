package de.callalor.api.websocket.security;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks an adapter's answer to the login challenge: a SHA256withRSA signature over the challenge
 * bytes, made with the private key whose X.509-encoded public key the adapter sends along.
 */
public class SignatureVerifier {

    private static final String ALGORITHM = "SHA256withRSA";

    private final Signature signature;
    private final KeyFactory keyFactory;

    /**
     * @throws NoSuchAlgorithmException if the runtime offers no SHA256withRSA or RSA key factory
     */
    public SignatureVerifier() throws NoSuchAlgorithmException {
        this.signature = Signature.getInstance(ALGORITHM);
        this.keyFactory = KeyFactory.getInstance("RSA");
    }

    /**
     * Signature and KeyFactory are not thread-safe, so calls are serialised.
     *
     * @return whether sig is a valid signature of challenge for the given key
     * @throws GeneralSecurityException if the key cannot be decoded
     */
    public synchronized boolean verify(final byte[] challenge, final byte[] sig, final byte[] x509PublicKey)
            throws GeneralSecurityException {
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(x509PublicKey));
        signature.initVerify(publicKey);
        signature.update(challenge);
        return signature.verify(sig);
    }
}
