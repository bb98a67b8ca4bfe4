/*
 * Spring bean that turns subject, key and extension data into a CertificateRequest; the service
 * calls the first method for plain requests and the second for BDEW requests.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.security.CertificateRequest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.stereotype.Component;

@Component
public class CertificateRequestFactory {

    /**
     * Splits the key pair so that its public key goes into the request and its private key is
     * passed as the signing key; extensions may be null, which the service passes when the DTO
     * asks for none.
     */
    public CertificateRequest createCertificateRequest(
            final String id,
            final X500Name subject,
            final Map<String, String> extensions,
            final KeyPair keyPair) throws GeneralSecurityException, OperatorCreationException {

        return new CertificateRequest(id, subject, extensions, keyPair.getPublic(), keyPair.getPrivate());
    }

    /**
     * Takes the public and signing keys separately; extendedKeyUsage is null for the service's SIG
     * and ENC requests.
     */
    public CertificateRequest createCertificateRequest(
            final String id,
            final X500Name subject,
            final KeyUsage keyUsage,
            final ExtendedKeyUsage extendedKeyUsage,
            final PublicKey publicKey,
            final PrivateKey signingKey,
            GeneralNames subjectAltNames) throws GeneralSecurityException, OperatorCreationException, IOException {

        return new CertificateRequest(id, subject, keyUsage, extendedKeyUsage, publicKey, signingKey, subjectAltNames);
    }
}
