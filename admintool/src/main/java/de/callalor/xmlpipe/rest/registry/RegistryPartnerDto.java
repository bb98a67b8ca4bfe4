/*
 * One partner registry index entry as returned by the GET /registry listing, built by
 * RegistryPartnerDtoFactory, which also sets the sync state against the local profiles. The
 * @Schema descriptions feed the API documentation. lastModified is written as a formatted string,
 * and the setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.registry;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

public class RegistryPartnerDto {

    @Schema(description = "This is the file path of the partner profile stored in the partner registry.")
    private String filePath;
    @Schema(description = "This is the owner of the partner profile stored in the partner registry.")
    private String owner;
    @Schema(description = "This is the display name of the partner profile stored in the partner registry.")
    private String displayName;
    @Schema(description = "This is the date of the last modification of the partner profile stored in the partner " +
                          "registry.", nullable = true)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date lastModified;
    @Schema(description = "This is the sync state of the partner profile stored in the partner registry.")
    private SyncState synced;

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
