/*
 * A mutable data carrier for one certificate's descriptive fields and its Base64 text, read and
 * written by Jackson and described for OpenAPI through the Schema annotations. Every setter
 * returns the same instance, so a caller can fill all fields in one chained expression. The
 * factory in this package does exactly that when it builds the object from an X509Certificate. The
 * string fields carry TrimmedField. The two validity timestamps are written as strings in a fixed
 * pattern.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

@Schema(description = "Holds the information of a certificate.")
public class CertificateDto {

    /**
     * Identifier of the certificate; the factory's create never sets it, so DTOs built there leave
     * it null.
     */
    @Schema(description = "The id of this Certificate")
    @TrimmedField
    private String id;
    @Schema(description = "The subject of this Certificate")
    @TrimmedField
    private String subject;
    @Schema(description = "The issuer of this Certificate")
    @TrimmedField
    private String issuer;
    @Schema(description = "The serial number of this Certificate")
    @TrimmedField
    private String serialNumber;
    @Schema(description = "The key algorithm of this Certificate")
    @TrimmedField
    private String keyAlgorithm;
    /**
     * The trailing 'Z' is a quoted literal, so it is printed and expected as fixed text.
     * LocalDateTime holds no zone, so a value of 14:05:09.007 comes out as ...T14:05:09.007Z
     * whatever zone it was converted in.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @Schema(description = "The valid from date of this Certificate")
    private LocalDateTime validFrom;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @Schema(description = "The valid to date of this Certificate")
    private LocalDateTime validTo;
    /**
     * The only field the factory's parse reads when rebuilding an X509Certificate, so the other
     * fields may disagree with it without any effect on that conversion.
     */
    @Schema(description = "The certificate as Base64 encoded string")
    @TrimmedField
    private String certificate;

    /**
     * No-argument constructor, so Jackson can create the instance before filling its fields.
     */
    public CertificateDto() {
    }

    public String getId() {
        return id;
    }

    /**
     * Returning this lets calls chain, as in new CertificateDto().setId(a).setSubject(b).
     */
    public CertificateDto setId(String id) {
        this.id = id;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public CertificateDto setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getIssuer() {
        return issuer;
    }

    public CertificateDto setIssuer(String issuer) {
        this.issuer = issuer;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public CertificateDto setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public CertificateDto setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
        return this;
    }

    public LocalDateTime getValidFrom() {
        return validFrom;
    }

    public CertificateDto setValidFrom(LocalDateTime validFrom) {
        this.validFrom = validFrom;
        return this;
    }

    public LocalDateTime getValidTo() {
        return validTo;
    }

    public CertificateDto setValidTo(LocalDateTime validTo) {
        this.validTo = validTo;
        return this;
    }

    public String getCertificate() {
        return certificate;
    }

    public CertificateDto setCertificate(String certificate) {
        this.certificate = certificate;
        return this;
    }
}
