/*
 * One row describing an agreement template in a list: its id, a public flag, a custom flag and the
 * last change time. Setters return the instance for chaining. The last change time arrives as
 * epoch milliseconds and is stored as a UTC OffsetDateTime, which Jackson writes as a string in
 * the annotated pattern. The flags are Boolean wrappers, so they can stay null when never set.
 */
package de.callalor.xmlpipe.rest.cpa;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class AgreementTemplateListItemDto {

    @Schema(description = "The id of the Agreement Template")
    @TrimmedField
    @NotBlank
    private String agreementTemplateId;

    @Schema(description = "true if this is the public part of the agreement template, false otherwise", required = true)
    private Boolean isPublic;

    @Schema(description = "Flag indicating if the template is a custom template")
    private Boolean isCustom;

    /**
     * The XXX offset part prints "Z" for UTC, so 0 ms is written as 1970-01-01T00:00:00.000Z.
     */
    @Schema(description = "The timestamp of the last change for custom templates")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private OffsetDateTime lastModified;

    /**
     * @return The id of the agreement template
     */
    public String getAgreementTemplateId() {
        return agreementTemplateId;
    }

    public AgreementTemplateListItemDto setAgreementTemplateId(String agreementTemplateId) {
        this.agreementTemplateId = agreementTemplateId;
        return this;
    }

    /**
     * @return true if this is the public part of the agreement template
     */
    public Boolean getIsPublic() {
        return isPublic;
    }

    public AgreementTemplateListItemDto setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }

    /**
     * @return true if this is a custom agreement template
     */
    public Boolean getIsCustom() {
        return isCustom;
    }

    public AgreementTemplateListItemDto setIsCustom(Boolean isCustom) {
        this.isCustom = isCustom;
        return this;
    }

    /**
     * @return The timestamp of the last modification
     */
    public OffsetDateTime getLastModified() {
        return lastModified;
    }

    /**
     * Takes a primitive long, so unlike the other setters it cannot clear the field to null; the
     * stored type differs from the getter's return type.
     */
    public AgreementTemplateListItemDto setLastModified(long lastModified) {
        this.lastModified = convertLastModifiedToOffsetDateTime(lastModified);
        return this;
    }

    /**
     * Reads the value as milliseconds since the epoch in UTC; for example, 1500 gives
     * 1970-01-01T00:00:01.500Z, and negative values give times before the epoch.
     */
    private OffsetDateTime convertLastModifiedToOffsetDateTime(long timestamp) {
        return Instant.ofEpochMilli(timestamp).atOffset(ZoneOffset.UTC);
    }
}
