package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * Collection of partner certificates used for signature verification.
 */
public class SignatureVerificationCrypto extends PartnerCrypto
{
    /**
     * Constructs a Crypto implementation from a list of X509Certificate.
     * 
     * @param certificates
     *            list of X509Certificate.
     * @param certificateUtility
     *            utility for certificate validation
     * @param keystoreBean
     *            the keystore bean
     * @param referenceDateTask
     *            the reference date task
     */
    SignatureVerificationCrypto(final List<X509Certificate> certificates,
                                final CertificateUtility certificateUtility,
                                final KeystoreBean keystoreBean,
                                final ReferenceDateTask referenceDateTask)
    {
        super(certificates, certificateUtility, keystoreBean, referenceDateTask);
    }


    @Override
    WSSecurityException.ErrorCode getErrorCode()
    {
        return WSSecurityException.ErrorCode.FAILED_SIGNATURE;
    }
}
