/*
 * Carries the partner registry configuration: a registry URL, an optional update sub-object and
 * six certificate-related default fields. Every field is a reference type, so each can be null,
 * and the boxed Integer and Boolean fields can tell unset apart from 0 or false. Nothing is
 * validated, and each setter stores its argument as it is.
 */
package de.seldadex.xmlpipe.config.model.messenger.partnerregistry;

import jakarta.annotation.Nullable;

import java.net.URL;
import java.util.Objects;

/**
 * Setters return this, so a registry configuration can be built in one chained expression.
 * Equality and hash cover all fields; toString leaves out the certificate password.
 */
public class XpPartnerRegistryDto {

    /**
     * Compared with URL.equals and hashed with URL.hashCode, which for java.net.URL may resolve
     * the host name, so equals and hashCode on this DTO can be slow or depend on the network.
     */
    private URL registryUrl;
    /**
     * Null when there are no automatic update settings. Objects.equals and Objects.hash accept
     * null for this field.
     */
    private @Nullable XpPartnerRegistryUpdateDto partnerRegistryUpdate;

    // Defaults for automatically requested and renewed partner certificates; each may be null.
    private String organizationName;
    /**
     * Name of a KeyPairAlgorithm constant.
     */
    private String keyPairAlgorithm;
    /**
     * Boxed, so null means unset; a caller that unboxes the getter's result into an int gets a
     * NullPointerException when it is null.
     */
    private Integer renewCertificateDaysBeforeExpiry;
    /**
     * Boxed like the flag below, so it has three states, null, true and false, and equals tells
     * all three apart.
     */
    private Boolean enableAutomaticRenew;
    /**
     * Part of equals and hashCode, so two configurations that differ only in this password are
     * unequal even though their toString output is identical.
     */
    private String certificatePassword;
    private Boolean automaticCertificateRequest;

    public URL getRegistryUrl() {
        return registryUrl;
    }

    public XpPartnerRegistryDto setRegistryUrl(URL registryUrl) {
        this.registryUrl = registryUrl;
        return this;
    }

    public XpPartnerRegistryUpdateDto getPartnerRegistryUpdate() {
        return partnerRegistryUpdate;
    }

    public XpPartnerRegistryDto setPartnerRegistryUpdate(XpPartnerRegistryUpdateDto partnerRegistryUpdate) {
        this.partnerRegistryUpdate = partnerRegistryUpdate;
        return this;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public XpPartnerRegistryDto setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
        return this;
    }

    public String getKeyPairAlgorithm() {
        return keyPairAlgorithm;
    }

    /**
     * Stores the string as given; nothing here checks that it names an existing constant, so a
     * misspelled name is kept.
     */
    public XpPartnerRegistryDto setKeyPairAlgorithm(String keyPairAlgorithm) {
        this.keyPairAlgorithm = keyPairAlgorithm;
        return this;
    }

    public Integer getRenewCertificateDaysBeforeExpiry() {
        return renewCertificateDaysBeforeExpiry;
    }

    /**
     * Accepts any Integer, including null, zero or negative values, without a range check.
     */
    public XpPartnerRegistryDto setRenewCertificateDaysBeforeExpiry(Integer renewCertificateDaysBeforeExpiry) {
        this.renewCertificateDaysBeforeExpiry = renewCertificateDaysBeforeExpiry;
        return this;
    }

    public Boolean getEnableAutomaticRenew() {
        return enableAutomaticRenew;
    }

    public XpPartnerRegistryDto setEnableAutomaticRenew(Boolean enableAutomaticRenew) {
        this.enableAutomaticRenew = enableAutomaticRenew;
        return this;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public XpPartnerRegistryDto setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
        return this;
    }

    public Boolean getAutomaticCertificateRequest() {
        return automaticCertificateRequest;
    }

    public XpPartnerRegistryDto setAutomaticCertificateRequest(Boolean automaticCertificateRequest) {
        this.automaticCertificateRequest = automaticCertificateRequest;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false, and subclass instances are
        // accepted.
        if (!(o instanceof XpPartnerRegistryDto that)) return false;
        // Fields are compared in declaration order through Objects.equals, which returns true for
        // two nulls, so two freshly created DTOs are equal.
        return Objects.equals(registryUrl, that.registryUrl) && Objects.equals(partnerRegistryUpdate, that.partnerRegistryUpdate)
                && Objects.equals(organizationName, that.organizationName) && Objects.equals(keyPairAlgorithm, that.keyPairAlgorithm)
                && Objects.equals(renewCertificateDaysBeforeExpiry, that.renewCertificateDaysBeforeExpiry)
                && Objects.equals(enableAutomaticRenew, that.enableAutomaticRenew)
                && Objects.equals(certificatePassword, that.certificatePassword)
                && Objects.equals(automaticCertificateRequest, that.automaticCertificateRequest);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryUrl, partnerRegistryUpdate, organizationName, keyPairAlgorithm,
                renewCertificateDaysBeforeExpiry, enableAutomaticRenew, certificatePassword, automaticCertificateRequest);
    }

    @Override
    public String toString() {
        // The nested partnerRegistryUpdate prints through its own toString, and null fields print
        // as the word null.
        return "XpPartnerRegistryDto{" +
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
