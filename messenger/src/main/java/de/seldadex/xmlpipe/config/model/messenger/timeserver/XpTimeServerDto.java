/*
 * Carries time synchronisation settings: a list of NTP server names, an on/off switch and an
 * optional sync interval, with chainable setters and equality over all three fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.timeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Representation class for the TimeServer DTO
 */
public class XpTimeServerDto {

    private List<String> ntpServers;
    private boolean enabled;
    private Integer syncInterval;

    public List<String> getNtpServers() {
        // Returns the stored copy itself, so changes made through it alter this object's state and
        // hash.
        return ntpServers;
    }

    public XpTimeServerDto setNtpServers(List<String> ntpServers) {
        // Copies the list, so later changes to the caller's list do not reach this object; a null
        // argument throws NullPointerException from the ArrayList constructor.
        this.ntpServers = new ArrayList<>(ntpServers);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public XpTimeServerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Integer getSyncInterval() {
        return syncInterval;
    }

    public XpTimeServerDto setSyncInterval(Integer syncInterval) {
        this.syncInterval = syncInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpTimeServerDto that)) return false;
        // List equality is order-sensitive, so [a, b] and [b, a] make two otherwise equal
        // instances unequal.
        return enabled == that.enabled && Objects.equals(ntpServers, that.ntpServers) && Objects.equals(syncInterval, that.syncInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ntpServers, enabled, syncInterval);
    }

    @Override
    public String toString() {
        return "XpTimeServerDto{" +
                "ntpServers=" + ntpServers +
                ", enabled=" + enabled +
                ", syncInterval=" + syncInterval +
                '}';
    }
}
