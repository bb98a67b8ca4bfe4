/*
 * Carries a certificate to import, as Base64 text, together with an optional password. Bean
 * Validation checks both fields, and the rule for the password depends on whether the partner is
 * local.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldForLocalPartner;
import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.X509CertificateConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes a X509 certificate to be imported")
public class ImportCertificateDto {
    /**
     * Must be non-blank and also pass the X.509 certificate constraint.
     */
    @NotBlank
    @X509CertificateConstraint
    @Schema(description = "The certificate as Base64 encoded String")
    @TrimmedField
    private String certificateBase64;

    @Schema(description = "The password for the private key of this certificate. Required only for local partner.")
    @RequiredFieldForLocalPartner
    @ObfuscatedField
    private String password;

    public String getCertificateBase64() {
        return certificateBase64;
    }

    public ImportCertificateDto setCertificateBase64(String certificateBase64) {
        this.certificateBase64 = certificateBase64;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ImportCertificateDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
