/*
 * Converts between X509Certificate and CertificateDto in both directions as a Spring component.
 * Its two collaborators are injected through the constructor. create asks CertificateReader for
 * the Base64 text and CertificateUtility for each descriptive field. parse rebuilds the
 * certificate from the Base64 string alone.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.DtoFactoryException;
import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.springframework.stereotype.Component;

@Component
public class CertificateDtoFactory implements IDtoFactory<CertificateDto, X509Certificate> {

    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateReader;

    public CertificateDtoFactory(CertificateUtility certificateUtility, CertificateReader certificateReader) {
        this.certificateUtility = certificateUtility;
        this.certificateReader = certificateReader;
    }

    /**
     * Fills every field except id. A CertificateEncodingException from any of the chained calls
     * becomes a DtoFactoryException that keeps the original as its cause, and no half-filled DTO
     * is returned.
     */
    @Override
    public CertificateDto create(X509Certificate certificate) {
        try {
            return new CertificateDto()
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
     * Only the certificate string is used. Any exception, including the NullPointerException from
     * a null DTO since that call is inside the try, is rethrown as an unchecked RuntimeException
     * wrapping the cause.
     */
    @Override
    public X509Certificate parse(CertificateDto certificateDto) {
        try {
            return certificateUtility.getX509Certificate(certificateDto.getCertificate());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
