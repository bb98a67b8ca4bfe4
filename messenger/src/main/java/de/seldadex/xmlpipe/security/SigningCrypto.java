package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.util.List;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * Collection of my certificates used for signing.
 */
public class SigningCrypto extends PartnerCrypto
{
    /**
     * Constructs a Crypto implementation from a list of SignCertInfo.
     * 
     * @param certificateUtility
     *            utility for certificate validation
     * @param keystoreBean
     *            the keystore bean
     * @param signCertInfos
     *            the signing certificate infos
     * @param referenceDateTask
     *            the reference date task
     */
    SigningCrypto(final CertificateUtility certificateUtility,
                         final KeystoreBean keystoreBean,
                         final List<SignCertInfo> signCertInfos,
                         final ReferenceDateTask referenceDateTask)
    {
        super(certificateUtility, keystoreBean, signCertInfos, referenceDateTask);
    }


    @Override
    WSSecurityException.ErrorCode getErrorCode()
    {
        return WSSecurityException.ErrorCode.FAILED_SIGNATURE;
    }
}
