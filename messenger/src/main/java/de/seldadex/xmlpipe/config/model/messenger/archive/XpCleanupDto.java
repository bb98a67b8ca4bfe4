/*
 * Holds the cleanup settings for archiving: a maximum age, a time of day when cleanup runs and a
 * maximum runtime for a run. All three fields start as null and are set through chaining setters
 * that return this. equals, hashCode and toString cover all three fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

import java.time.LocalTime;
import java.util.Objects;

public class XpCleanupDto {

    /**
     * The Integer fields can be null, and units are not fixed here, so readers of the value must
     * handle the unset case.
     */
    private Integer maxAge;
    /**
     * LocalTime holds only a time of day, with no date or time zone, so the configured time
     * repeats on every day it is used.
     */
    private LocalTime cleanupTime;
    private Integer cleanupMaxRuntime;


    public Integer getMaxAge() {
        return maxAge;
    }

    public XpCleanupDto setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public Integer getCleanupMaxRuntime() {
        return cleanupMaxRuntime;
    }

    public XpCleanupDto setCleanupMaxRuntime(Integer cleanupMaxRuntime) {
        this.cleanupMaxRuntime = cleanupMaxRuntime;
        return this;
    }

    public LocalTime getCleanupTime() {
        return cleanupTime;
    }

    public XpCleanupDto setCleanupTime(LocalTime cleanupTime) {
        this.cleanupTime = cleanupTime;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpCleanupDto that)) return false;
        // Each field is compared with Objects.equals, so two unset instances compare equal.
        return Objects.equals(maxAge, that.maxAge) && Objects.equals(cleanupTime, that.cleanupTime) && Objects.equals(cleanupMaxRuntime, that.cleanupMaxRuntime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxAge, cleanupTime, cleanupMaxRuntime);
    }

    @Override
    public String toString() {
        return "XpCleanupDto{" +
                ", maxAge=" + maxAge +
                ", cleanupTime=" + cleanupTime +
                ", cleanupMaxRuntime=" + cleanupMaxRuntime +
                '}';
    }
}
