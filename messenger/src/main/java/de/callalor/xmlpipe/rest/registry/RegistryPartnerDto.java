/*
 * Describes one entry of the partner registry index for REST clients: where the profile file lies
 * in the registry, who owns it, its display name, partner id, last modification time and sync
 * state. Setters return this so a factory can fill an instance in one chained expression.
 */
package de.callalor.xmlpipe.rest.registry;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

public class RegistryPartnerDto {
    @Schema(description = "This is the file path of the partner profile stored in the partner registry.")
    @TrimmedField
    private String filePath;
    @Schema(description = "This is the owner of the partner profile stored in the partner registry.")
    @TrimmedField
    private String owner;
    @Schema(description = "This is the display name of the partner profile stored in the partner registry.")
    @TrimmedField
    private String displayName;
    /**
     * The only field documented as nullable. It is serialized as text with millisecond precision;
     * the trailing Z in the pattern is a quoted literal, so the letter Z is written as is rather
     * than derived from a time zone.
     */
    @Schema(description = "This is the date of the last modification of the partner profile stored in the partner registry.", nullable = true)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date   lastModified;
    @Schema(description = "This is the sync state of the partner profile stored in the partner registry.")
    private SyncState synced;
    @Schema(description = "This is the partner id of the partner profile stored in the partner registry")
    @TrimmedField
    private String partnerId;

    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Constructor
     */
    public RegistryPartnerDto() {
    }

    /**
     * Chaining setter, like every setter in this class.
     */
    public RegistryPartnerDto setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public RegistryPartnerDto setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public RegistryPartnerDto setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public RegistryPartnerDto setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public RegistryPartnerDto setLastModified(Date lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    public SyncState getSynced() {
        return synced;
    }

    public RegistryPartnerDto setSynced(SyncState synced) {
        this.synced = synced;
        return this;
    }
}
