/*
 * Builds wss4j Crypto objects for checking signatures and for decrypting. Each one gets the
 * certificate utility, keystore bean and reference-date task held since construction. Every call
 * creates a new Crypto, and the factory keeps none between calls.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.wss4j.common.crypto.Crypto;

public class CryptoFactory {

    private final CertificateUtility certificateUtility;
    private final KeystoreBean keystoreBean;
    private final ReferenceDateTask referenceDateTask;

    public CryptoFactory(final CertificateUtility certificateUtility, final KeystoreBean keystoreBean,
                         final ReferenceDateTask referenceDateTask) {
        this.certificateUtility = certificateUtility;
        this.keystoreBean = keystoreBean;
        this.referenceDateTask = referenceDateTask;
    }

    public Crypto createSignatureVerificationCrypto(final List<X509Certificate> certificates) {
        return new SignatureVerificationCrypto(certificates, certificateUtility, keystoreBean, referenceDateTask);
    }

    /**
     * The constructor order differs from the verification case: the utility and keystore bean come
     * before the sign-cert list.
     */
    public Crypto createDecryptionCrypto(final List<SignCertInfo> signCertInfos) {
        return new DecryptionCrypto( certificateUtility, keystoreBean, signCertInfos, referenceDateTask );
    }

}
