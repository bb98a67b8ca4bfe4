/*
 * Holds the settings for a partner registry update as a mutable value object: an authentication
 * block, three on/off switches that start false, and an optional download interval. Setters return
 * the same instance so calls can be chained, e.g. new
 * XpPartnerRegistryUpdateDto().setAutomaticPartnerCreation(true).setDownloadInterval(60).
 * Equality, hash and text form all cover the same five fields, so two instances built with the
 * same values behave alike as map keys or set entries.
 */
package de.seldadex.xmlpipe.config.model.messenger.partnerregistry;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.util.Objects;

/**
 * Representation class for PartnerRegistryUpdate DTO
 */
public class XpPartnerRegistryUpdateDto {

    private XpAuthenticationDto authentication;
    private boolean automaticAgreementUpdates;
    private boolean automaticPartnerCreation;
    private boolean automaticPartnerCleanup;
    /**
     * A boxed Integer, so null (never set) stays distinct from 0 in equals and is printed as null
     * by toString.
     */
    private Integer downloadInterval;

    public XpAuthenticationDto getAuthentication() {
        return authentication;
    }

    public XpPartnerRegistryUpdateDto setAuthentication(XpAuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public boolean isAutomaticAgreementUpdates() {
        return automaticAgreementUpdates;
    }

    public XpPartnerRegistryUpdateDto setAutomaticAgreementUpdates(boolean automaticAgreementUpdates) {
        this.automaticAgreementUpdates = automaticAgreementUpdates;
        return this;
    }

    public boolean isAutomaticPartnerCreation() {
        return automaticPartnerCreation;
    }

    public XpPartnerRegistryUpdateDto setAutomaticPartnerCreation(boolean automaticPartnerCreation) {
        this.automaticPartnerCreation = automaticPartnerCreation;
        return this;
    }

    public boolean isAutomaticPartnerCleanup() {
        return automaticPartnerCleanup;
    }

    public XpPartnerRegistryUpdateDto setAutomaticPartnerCleanup(boolean automaticPartnerCleanup) {
        this.automaticPartnerCleanup = automaticPartnerCleanup;
        return this;
    }

    public Integer getDownloadInterval() {
        return downloadInterval;
    }

    public XpPartnerRegistryUpdateDto setDownloadInterval(Integer downloadInterval) {
        this.downloadInterval = downloadInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern match both type-checks and binds that; instanceof also accepts subclasses
        // and yields false for null.
        if (!(o instanceof XpPartnerRegistryUpdateDto that)) return false;
        // Primitive flags are compared with ==, the nullable references with Objects.equals, so
        // two nulls count as equal and authentication equality rests on that type's own equals.
        return automaticAgreementUpdates == that.automaticAgreementUpdates && automaticPartnerCreation == that.automaticPartnerCreation && automaticPartnerCleanup == that.automaticPartnerCleanup && Objects.equals(authentication, that.authentication) && Objects.equals(downloadInterval, that.downloadInterval);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal instances always get the same hash.
        return Objects.hash(authentication, automaticAgreementUpdates, automaticPartnerCreation, automaticPartnerCleanup, downloadInterval);
    }

    @Override
    public String toString() {
        return "XpPartnerRegistryUpdateDto{" +
                "authentication=" + authentication +
                ", automaticAgreementUpdates=" + automaticAgreementUpdates +
                ", automaticPartnerCreation=" + automaticPartnerCreation +
                ", automaticPartnerCleanup=" + automaticPartnerCleanup +
                ", downloadInterval=" + downloadInterval +
                '}';
    }
}
