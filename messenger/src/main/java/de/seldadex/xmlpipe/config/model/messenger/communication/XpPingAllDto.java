/*
 * Pairs an on/off flag with an optional interval in a mutable, chainable value object whose
 * equality and hash cover both fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import java.util.Objects;

public class XpPingAllDto {

    private boolean pingAll;

    /**
     * The interval is boxed, so it can be null when unset, while the flag defaults to false.
     */
    private Integer pingAllInterval;

    public XpPingAllDto() {
    }

    public boolean isPingAll() {
        return pingAll;
    }

    public XpPingAllDto setPingAll(boolean pingAll) {
        this.pingAll = pingAll;
        return this;
    }

    public Integer getPingAllInterval() {
        return pingAllInterval;
    }

    public XpPingAllDto setPingAllInterval(Integer pingAllInterval) {
        this.pingAllInterval = pingAllInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpPingAllDto that)) return false;
        // The primitive flag is compared with ==, and the interval, which may be null, goes
        // through Objects.equals; Objects.hash boxes the flag.
        return pingAll == that.pingAll && Objects.equals(pingAllInterval, that.pingAllInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pingAll, pingAllInterval);
    }

    @Override
    public String toString() {
        return "XpPingAllDto{" + "pingAll=" + pingAll + ", pingAllInterval=" + pingAllInterval + '}';
    }
}
