package de.seldadex.xmlpipe.config.model.messenger.partnerregistry;

import jakarta.annotation.Nullable;

import java.net.URL;
import java.util.Objects;

/**
 * Setters return this, so a registry configuration can be built in one chained expression.
 * Equality and hash cover both fields.
 */
public class XpPartnerRegistryDto {

    private URL registryUrl;
    /**
     * Null when there are no automatic update settings. Objects.equals and Objects.hash accept
     * null for this field.
     */
    private @Nullable XpPartnerRegistryUpdateDto partnerRegistryUpdate;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpPartnerRegistryDto that)) return false;
        return Objects.equals(registryUrl, that.registryUrl) && Objects.equals(partnerRegistryUpdate, that.partnerRegistryUpdate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryUrl, partnerRegistryUpdate);
    }

    @Override
    public String toString() {
        return "XpPartnerRegistryDto{" +
                "registryUrl=" + registryUrl +
                ", partnerRegistryUpdate=" + partnerRegistryUpdate +
                '}';
    }
}
