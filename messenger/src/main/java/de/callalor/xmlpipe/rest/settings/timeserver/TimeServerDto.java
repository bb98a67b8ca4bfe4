/*
 * REST form of the messenger's time server settings, whose Bean Validation annotations are checked
 * when the object is validated. The fluent setters return the same instance so calls can be
 * chained, and equals, hashCode and toString all cover the same three fields.
 */
package de.callalor.xmlpipe.rest.settings.timeserver;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the time server configuration of the messenger.")
public class TimeServerDto {

    /**
     * The list must be present and hold 1 to 10 entries, each non-null; the element pattern
     * captures a host part and an optional trailing colon followed by a numeric port.
     */
    @NotNull
    @Size(min=1, max=10)
    @Schema(description = "A list of hostnames or ip addresses of ntp servers. It is recommended to configure at least " +
            "one ntp server to avoid problems caused by an imprecise system time.")
    private List<@NotNull @Pattern(regexp = "^(.*?)(:(\\d+))?$") String> ntpServers;


    /**
     * A primitive, so it defaults to false and can never be null, and it needs no NotNull
     * constraint.
     */
    @Schema(description = "Set to true to enable time synchronization with ntp servers, set to"
            + " false to disable it.")
    private boolean enabled;


    /**
     * Boxed so that a missing value stays null and fails NotNull; Min(1) rejects 0 and negative
     * values, so the shortest accepted interval is one hour.
     */
    @NotNull
    @Min(1)
    @Schema(description = "The time interval in hours at which the time will be synced if synchronization is enabled.")
    private Integer syncInterval;

    public List<String> getNtpServers() {
        return ntpServers;
    }

    /**
     * Copies into a new ArrayList so later changes to the caller's list do not reach this object;
     * a null argument throws NullPointerException, while the getter hands out the stored list
     * itself.
     */
    public TimeServerDto setNtpServers(List<String> ntpServers) {
        this.ntpServers = new ArrayList<>(ntpServers);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TimeServerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Integer getSyncInterval() {
        return syncInterval;
    }

    public TimeServerDto setSyncInterval(Integer syncInterval) {
        this.syncInterval = syncInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeServerDto)) return false;
        TimeServerDto that = (TimeServerDto) o;
        return enabled == that.enabled &&
                Objects.equals(ntpServers, that.ntpServers) &&
                Objects.equals(syncInterval, that.syncInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ntpServers, enabled, syncInterval);
    }

    @Override
    public String toString() {
        return "TimeServerDto{" +
                "ntpServers=" + ntpServers +
                ", enabled=" + enabled +
                ", syncInterval=" + syncInterval +
                '}';
    }
}
