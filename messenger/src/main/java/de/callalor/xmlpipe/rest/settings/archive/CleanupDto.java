/*
 * Carries the three cleanup settings of the message archive between the user interface and the
 * rest of the program: how many days archived parts are kept, the time of day the cleanup starts
 * and how long one run may take. Bean Validation annotations bound each field, Jackson reads and
 * writes the time as text, and the fluent setters return the same instance so a caller can chain
 * them.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.time.LocalTime;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Value Object that carries the cleanup configuration
 * of the archive or database of the messenger.
 * Required to transfer settings into the User Interface.
 */
@Validated
@Schema(description = "Holds the information about cleanup configuration for the archive or database of the messenger.")
public class CleanupDto {

    /**
     * Must be set and lie between 1 and 10000 inclusive, so a value of 0 or 10001 fails
     * validation.
     */
    @NotNull
    @Min(1)
    @Max(10000)
    @Schema(description = "Specifies the maximum number of days the archived message parts should be retained.")
    private Integer maxAge;

    /**
     * Read and written as text in the pattern HH:mm:ss, so a start at half past two in the
     * afternoon appears as "14:30:00".
     */
    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "HH:mm:ss")
    @Schema(description = "The time at which the cleanup of outdated messages should be done.", example = "10:00:00")
    private LocalTime cleanupTime;

    /**
     * Minutes, required and at least 0, with 0 lifting the limit; a value of 120 stops a run after
     * two hours and leaves the remaining deletions for the next day.
     */
    @NotNull
    @Min(0)
    @Schema(
            description =
                    "The maximum time (in minutes) the cleanup thread should run. " +
                    "If not all outdated messages could be deleted in this period, " +
                    "the deletion will continue the next day at configured 'cleanupTime'. " +
                    "An empty value of 0 means no runtime limitation",
            example = "120")
    private Integer cleanupMaxRuntime;

    public Integer getMaxAge() {
        return maxAge;
    }

    public CleanupDto setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public Integer getCleanupMaxRuntime() {
        return cleanupMaxRuntime;
    }

    public CleanupDto setCleanupMaxRuntime(Integer cleanupMaxRuntime) {
        this.cleanupMaxRuntime = cleanupMaxRuntime;
        return this;
    }

    public LocalTime getCleanupTime() {
        return cleanupTime;
    }

    public CleanupDto setCleanupTime(@NotNull LocalTime cleanupTime) {
        this.cleanupTime = cleanupTime;
        return this;
    }

    /**
     * Compares all three fields with null-aware Objects.equals; the pattern-matching instanceof
     * rejects null and also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CleanupDto that)) return false;
        return Objects.equals(maxAge, that.maxAge) &&
                Objects.equals(cleanupTime, that.cleanupTime) &&
                Objects.equals(cleanupMaxRuntime, that.cleanupMaxRuntime);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects give equal hashes as
     * hash-based collections require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(maxAge, cleanupTime, cleanupMaxRuntime);
    }

    @Override
    public String toString() {
        return "CleanupDto{" +
                "maxAge=" + maxAge +
                ", cleanupTime=" + cleanupTime +
                ", cleanupMaxRuntime=" + cleanupMaxRuntime +
                '}';
    }
}
