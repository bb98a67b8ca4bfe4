/*
 * A mutable data carrier for a server certificate's descriptive fields and its Base64 text, read
 * and written by Jackson and described for OpenAPI. Unlike CertificateDto it has no id. Its
 * certificate field carries validation constraints. Setters return the instance for chaining, and
 * ServerCertificateDtoFactory fills all fields that way from an X509Certificate.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.X509CertificateConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.time.LocalDateTime;

import org.springframework.validation.annotation.Validated;

/**
 * Marks the class for Spring's method-validation support; the field constraints below are what a
 * Bean Validation run checks.
 */
@Validated
@Schema(description = "Holds the information of a server certificate.")
public class ServerCertificateDto {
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
     * The 'Z' is quoted literal text; LocalDateTime holds no zone, so the string carries no real
     * offset information.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @Schema(description = "The valid from date of this Certificate")
    private LocalDateTime validFrom;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @Schema(description = "The valid to date of this Certificate")
    private LocalDateTime validTo;
    /**
     * NotBlank rejects null, empty and whitespace-only strings. X509CertificateConstraint is
     * applied as well. Both take effect only when a Bean Validation validator runs on this object,
     * not when the setter is called.
     */
    @Schema(description = "The certificate as Base64 encoded string")
    @NotBlank
    @X509CertificateConstraint
    @TrimmedField
    private String certificate;

    /**
     * No-argument constructor so Jackson can instantiate the object before setting fields.
     */
    public ServerCertificateDto() {
    }

    public String getSubject() {
        return subject;
    }

    public ServerCertificateDto setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getIssuer() {
        return issuer;
    }

    public ServerCertificateDto setIssuer(String issuer) {
        this.issuer = issuer;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ServerCertificateDto setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public ServerCertificateDto setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
        return this;
    }

    public LocalDateTime getValidFrom() {
        return validFrom;
    }

    public ServerCertificateDto setValidFrom(LocalDateTime validFrom) {
        this.validFrom = validFrom;
        return this;
    }

    public LocalDateTime getValidTo() {
        return validTo;
    }

    public ServerCertificateDto setValidTo(LocalDateTime validTo) {
        this.validTo = validTo;
        return this;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * Stores the value unchecked; the constraints on the field are not enforced here.
     */
    public ServerCertificateDto setCertificate(String certificate) {
        this.certificate = certificate;
        return this;
    }
}
