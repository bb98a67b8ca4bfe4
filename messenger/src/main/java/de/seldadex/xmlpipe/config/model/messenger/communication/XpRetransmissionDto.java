/*
 * Holds a retry count and a retry interval as nullable Integers in a mutable value object with
 * chained setters, null-safe equality and a matching hash.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import java.util.Objects;

public class XpRetransmissionDto {

    private Integer numberOfRetries;

    private Integer retryInterval;

    public XpRetransmissionDto() {
    }

    public Integer getNumberOfRetries() {
        return numberOfRetries;
    }

    public XpRetransmissionDto setNumberOfRetries(Integer numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
        return this;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public XpRetransmissionDto setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpRetransmissionDto that)) return false;
        // Two instances are equal when each field matches, and null matches only null. For
        // example, (3, null) equals (3, null) but not (3, 0).
        return Objects.equals(numberOfRetries, that.numberOfRetries) && Objects.equals(retryInterval, that.retryInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numberOfRetries, retryInterval);
    }

    @Override
    public String toString() {
        return "XpRetransmissionDto{" + "numberOfRetries=" + numberOfRetries + ", retryInterval=" + retryInterval + '}';
    }
}
