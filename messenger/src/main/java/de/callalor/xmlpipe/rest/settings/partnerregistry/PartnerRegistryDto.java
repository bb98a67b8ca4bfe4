/*
 * Holds the partner registry settings of the messenger: the registry URL, the update settings,
 * defaults for certificate requests, renewal timing and the certificate key store password. Field
 * annotations bound single values. The class-level constraint runs
 * PartnerRegistryAutomaticCertificateRequestValidator, which requires organizationName and
 * keyPairAlgorithm only when automaticCertificateRequest is TRUE. Setters return this so calls can
 * be chained, and equals and hashCode cover all eight fields.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import java.net.URL;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@PartnerRegistryAutomaticCertificateRequestConstraint
@Schema(description = "Holds the partner registry configuration of the messenger.")
public class PartnerRegistryDto {
    @Schema(description = "The URL to the partner registry.")
    private URL registryUrl;

    /**
     * Cascades validation into the update settings when they are present; null is accepted.
     */
    @Valid
    @Schema(description = "The update configuration for the partner registry.")
    private PartnerRegistryUpdateDto partnerRegistryUpdate;

    /**
     * Has no annotation of its own; a null or empty value is rejected only through the class-level
     * constraint, and only when automaticCertificateRequest is TRUE.
     */
    @Schema(description = "The default organization name used for certificate requests.")
    private String organizationName;

    /**
     * Like organizationName, a null value is rejected only when automaticCertificateRequest is
     * TRUE.
     */
    @Schema(description = "The default key pair algorithm used for certificate requests.")
    private KeyPairAlgorithm keyPairAlgorithm;

    @Min(0)
    @Max(30)
    @Schema(description = "The number of days before certificate expiry at which automatic renewal is triggered.")
    private Integer renewCertificateDaysBeforeExpiry;

    /**
     * No constraint applies, so null, true and false are all accepted.
     */
    @Schema(description = "Whether automatic certificate renewal is enabled.")
    private Boolean enableAutomaticRenew;

    @ObfuscatedField
    @PasswordStrengthConstraint
    @Schema(description = "The default password used for certificate key stores.")
    private String certificatePassword;

    /**
     * The validator uses Boolean.TRUE.equals and so treats null the same as false; only an
     * explicit true switches on the required fields.
     */
    @Schema(description = "Whether certificate requests are triggered automatically when a certificate is about to expire.")
    private Boolean automaticCertificateRequest;

    public URL getRegistryUrl() {
        return registryUrl;
    }

    public PartnerRegistryDto setRegistryUrl(final URL registryUrl) {
        this.registryUrl = registryUrl;
        return this;
    }

    public PartnerRegistryUpdateDto getPartnerRegistryUpdate() {
        return partnerRegistryUpdate;
    }

    public PartnerRegistryDto setPartnerRegistryUpdate(final PartnerRegistryUpdateDto partnerRegistryUpdate) {
        this.partnerRegistryUpdate = partnerRegistryUpdate;
        return this;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public PartnerRegistryDto setOrganizationName(final String organizationName) {
        this.organizationName = organizationName;
        return this;
    }

    public KeyPairAlgorithm getKeyPairAlgorithm() {
        return keyPairAlgorithm;
    }

    public PartnerRegistryDto setKeyPairAlgorithm(final KeyPairAlgorithm keyPairAlgorithm) {
        this.keyPairAlgorithm = keyPairAlgorithm;
        return this;
    }

    public Integer getRenewCertificateDaysBeforeExpiry() {
        return renewCertificateDaysBeforeExpiry;
    }

    public PartnerRegistryDto setRenewCertificateDaysBeforeExpiry(final Integer renewCertificateDaysBeforeExpiry) {
        this.renewCertificateDaysBeforeExpiry = renewCertificateDaysBeforeExpiry;
        return this;
    }

    public Boolean getEnableAutomaticRenew() {
        return enableAutomaticRenew;
    }

    public PartnerRegistryDto setEnableAutomaticRenew(final Boolean enableAutomaticRenew) {
        this.enableAutomaticRenew = enableAutomaticRenew;
        return this;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public PartnerRegistryDto setCertificatePassword(final String certificatePassword) {
        this.certificatePassword = certificatePassword;
        return this;
    }

    public Boolean getAutomaticCertificateRequest() {
        return automaticCertificateRequest;
    }

    public PartnerRegistryDto setAutomaticCertificateRequest(final Boolean automaticCertificateRequest) {
        this.automaticCertificateRequest = automaticCertificateRequest;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // All eight fields take part, including certificatePassword, even though toString leaves
        // it out.
        if (o instanceof final PartnerRegistryDto that) {
            return Objects.equals(registryUrl, that.registryUrl) &&
                           Objects.equals(partnerRegistryUpdate, that.partnerRegistryUpdate) &&
                           Objects.equals(organizationName, that.organizationName) &&
                           Objects.equals(keyPairAlgorithm, that.keyPairAlgorithm) &&
                           Objects.equals(renewCertificateDaysBeforeExpiry, that.renewCertificateDaysBeforeExpiry) &&
                           Objects.equals(enableAutomaticRenew, that.enableAutomaticRenew) &&
                           Objects.equals(certificatePassword, that.certificatePassword) &&
                           Objects.equals(automaticCertificateRequest, that.automaticCertificateRequest);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal objects share a hash code.
        return Objects.hash(registryUrl, partnerRegistryUpdate, organizationName, keyPairAlgorithm,
                renewCertificateDaysBeforeExpiry, enableAutomaticRenew, certificatePassword,
                automaticCertificateRequest);
    }

    @Override
    public String toString() {
        // certificatePassword is left out, so the password never appears in the returned string;
        // the other seven fields are printed through their own toString values.
        return "PartnerRegistryDto{" +
                       "registryUrl=" + registryUrl +
                       ", partnerRegistryUpdate=" + partnerRegistryUpdate +
                       ", organizationName=" + organizationName +
                       ", keyPairAlgorithm=" + keyPairAlgorithm +
                       ", renewCertificateDaysBeforeExpiry=" + renewCertificateDaysBeforeExpiry +
                       ", enableAutomaticRenew=" + enableAutomaticRenew +
                       ", automaticCertificateRequest=" + automaticCertificateRequest +
                       '}';
    }
}
