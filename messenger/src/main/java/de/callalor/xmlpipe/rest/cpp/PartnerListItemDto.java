/*
 * Holds the reduced set of partner fields that one overview-table row needs, as a plain bean that
 * Jackson reads and fills through its getters and setters; null fields are left out of the JSON,
 * and the Schema annotations describe each field for OpenAPI.
 */
package de.callalor.xmlpipe.rest.cpp;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

/**
 * A partner item used for showing the relevant information in an overview table.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Describes a Partner item with reduced information which an be used for example in an overview table.")
public class PartnerListItemDto {

  /**
   * Marked required only in the schema; nothing here rejects a null id, which would simply drop
   * out of the JSON.
   */
  @Schema(description = "Technical ID of the partner", required = true)
  @TrimmedField
  private String id;

  @Schema(description = "The ID used for backend communication", required = true)
  @TrimmedField
  private String backendId;

  @Schema(description = "Name shown in the UI", required = true)
  @TrimmedField
  private String displayName;

  /**
   * A boxed Boolean, so an unset value stays null and is omitted from the output instead of
   * appearing as false.
   */
  @Schema(description = "Determines if the configuration state of the partner is valid", required = true)
  private Boolean valid;

  @Schema(description = "Determines if profile is up to date in the partner registry")
  private Boolean synced;

  @Schema(description = "Profile owner in the partner registry")
  @TrimmedField
  private String owner;

  @Schema(description = "true if this is a remote partner, false otherwise", required = true)
  private Boolean remote;

  /**
   * Written as a string with three-digit milliseconds; the trailing Z is a quoted literal, printed
   * as-is rather than derived from a time zone.
   */
  @Schema(description = "Timestamp of last modification", required = true)
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
  private Date lastModified;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getBackendId() {
    return backendId;
  }

  public void setBackendId(String backendId) {
    this.backendId = backendId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * May return null, so callers unboxing it to boolean must check first.
   */
  public Boolean getValid() {
    return valid;
  }

  public void setValid(Boolean valid) {
    this.valid = valid;
  }

  public Boolean getSynced() {
    return synced;
  }

  public void setSynced(Boolean synced) {
    this.synced = synced;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public Boolean getRemote() {
    return remote;
  }

  public void setRemote(Boolean remote) {
    this.remote = remote;
  }

  public Date getLastModified() {
    return lastModified;
  }

  /**
   * Passing null clears the timestamp, which then disappears from the JSON.
   */
  public void setLastModified(Date lastModified) {
    this.lastModified = lastModified;
  }
}
