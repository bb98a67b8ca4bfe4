/*
 * Converts between X509Certificate and ServerCertificateDto in both directions as a Spring
 * component, using injected CertificateUtility and CertificateReader instances. create reads each
 * descriptive field and the Base64 text off the certificate. parse rebuilds the certificate from
 * the Base64 string alone and ignores every other field.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import de.callalor.xmlpipe.rest.DtoFactoryException;
import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.springframework.stereotype.Component;

@Component
public class ServerCertificateDtoFactory implements IDtoFactory<ServerCertificateDto, X509Certificate> {

    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateReader;

    public ServerCertificateDtoFactory(CertificateUtility certificateUtility, CertificateReader certificateReader) {
        this.certificateUtility = certificateUtility;
        this.certificateReader = certificateReader;
    }

    /**
     * Sets every field of the DTO. A CertificateEncodingException from any chained call is
     * rethrown as DtoFactoryException with the original as cause, so no partly filled DTO escapes.
     */
    @Override
    public ServerCertificateDto create(X509Certificate certificate) {
        try {
            return new ServerCertificateDto()
                    .setCertificate(certificateReader.certificateBase64Encoded(certificate))
                    .setIssuer(certificateUtility.getIssuer(certificate))
                    .setKeyAlgorithm(certificateUtility.getKeyAlgorithmInfo(certificate))
                    .setSerialNumber(certificateUtility.getSerialNumber(certificate))
                    .setSubject(certificateUtility.getSubject(certificate))
                    .setValidFrom(certificateUtility.getValidFrom(certificate).toLocalDateTime())
                    .setValidTo(certificateUtility.getValidTo(certificate).toLocalDateTime());


        } catch (CertificateEncodingException e) {
            throw new DtoFactoryException("Wrong encoding of certificate!", e);
        }
    }

    /**
     * Reads only the certificate string; any exception there, including a NullPointerException for
     * a null argument, is wrapped in an unchecked RuntimeException.
     */
    @Override
    public X509Certificate parse(ServerCertificateDto valueObject) {
        try {
            return certificateUtility.getX509Certificate(valueObject.getCertificate());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
