/*
 * Creates the CertificateRequest from a subject, an extension map and a key pair, splitting the
 * pair into its public and private keys for the constructor.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.security.CertificateRequest;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.stereotype.Component;

@Component
public class CertificateRequestFactory {

    public CertificateRequest createCertificateRequest(X500Name subject,
                                                       Map<String, String> extensions,
                                                       KeyPair keyPair) throws GeneralSecurityException, OperatorCreationException {
        // extensions is null when the caller asked for none; errors from the constructor propagate
        // unchanged.
        return new CertificateRequest(subject, extensions, keyPair.getPublic(), keyPair.getPrivate());
    }
}
