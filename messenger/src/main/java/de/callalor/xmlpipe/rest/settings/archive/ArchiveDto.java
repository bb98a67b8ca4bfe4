/*
 * Carries the messenger's archive settings through the REST layer: folders for successful and
 * failed messages, the archiver type with an optional adapter id, zip compression, whether
 * ping/pong and acknowledgement signals are archived, which message parts to keep, and a nested
 * cleanup configuration. Bean Validation checks the annotated fields when an instance is
 * validated. @Valid carries that check into the cleanup object. Most setters return this, so one
 * expression can fill an instance. equals, hashCode and toString work on field values, not
 * identity.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.AdapterAccessConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.Set;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the archive configuration of the messenger.")
public class ArchiveDto {

  /**
   * The string is stored exactly as received. Nothing in this class checks whether it is absolute
   * or starts with the placeholder, or resolves it to a real folder.
   */
  @Schema(description = "The archive folder for successful messages. You can specify it as"
      + "<ul>"
      + "<li>Absolute pathname to the required folder</li>"
      + "<li>Relative pathname beginning with '$PONTONXP_HOME"
        + "' - this placeholder refers to the Messenger's 'data' folder</li>")
  @TrimmedField
  private String archiveFolder;
  @Schema(description = "The archive folder for failed messages. You can specify it as"
      + "<ul>"
      + "<li>Absolute pathname to the required folder</li>"
      + "<li>Relative pathname beginning with '$PONTONXP_HOME"
        + "' - this placeholder refers to the Messenger's 'data' folder</li>")
  @TrimmedField
  private String archiveFailedFolder;

  /**
   * There is no default here, so a new instance fails validation until setArchiverType is called.
   */
  @NotNull
  private ArchiverType archiverType;

  /**
   * The schema ties this id to the WEB_SOCKET archiver type, but nothing in this class enforces
   * that pairing. A value may therefore be present alongside any other type.
   */
  @Schema(description =
      "AdapterId to be used for the archive if archiverType is" + " " + "WEB_SOCKET")
  @AdapterAccessConstraint
  private String adapterId;

  /**
   * This field is primitive, so it starts as false when never set, while the two signal flags
   * below start as true.
   */
  @Schema(description = "Optional Zip compression reduces the space of the archive on disk. "
      + "Set to true to enable zip compression, set to false to disable."
  )
  private boolean useZipCompression;

  /**
   * The field initializer makes the documented default of true hold for any new instance, not only
   * in the schema text.
   */
  @Schema(description = "Whether X/P ping and pong signal messages should be archived.",
      defaultValue = "true"
  )
  private boolean archivePingPong = true;

  @Schema(
      description = "Whether X/P acknowledgement signal messages should be archived.",
      defaultValue = "true"
  )
  private boolean archiveAcknowledgements = true;

  @NotNull
  @Schema(description = "A list of parts of a message which should be archived.")
  private Set<MessagePart> messageParts;

  @Valid
  @Schema(description = "The cleanup configuration for the archive.")
  private CleanupDto archiveCleanup;

  public String getArchiveFolder() {
    return archiveFolder;
  }

  public ArchiveDto setArchiveFolder(String archiveFolder) {
    this.archiveFolder = archiveFolder;
    return this;
  }

  public String getArchiveFailedFolder() {
    return archiveFailedFolder;
  }

  public ArchiveDto setArchiveFailedFolder(String archiveFailedFolder) {
    this.archiveFailedFolder = archiveFailedFolder;
    return this;
  }

  public boolean isUseZipCompression() {
    return useZipCompression;
  }

  public ArchiveDto setUseZipCompression(boolean useZipCompression) {
    this.useZipCompression = useZipCompression;
    return this;
  }

  public boolean isArchivePingPong() {
    return archivePingPong;
  }

  public ArchiveDto setArchivePingPong(boolean archivePingPong) {
    this.archivePingPong = archivePingPong;
    return this;
  }

  public boolean isArchiveAcknowledgements() {
    return archiveAcknowledgements;
  }

  public ArchiveDto setArchiveAcknowledgements(boolean archiveAcknowledgements) {
    this.archiveAcknowledgements = archiveAcknowledgements;
    return this;
  }

  public Set<MessagePart> getMessageParts() {
    return messageParts;
  }

  public ArchiveDto setMessageParts(Set<MessagePart> messageParts) {
    this.messageParts = messageParts;
    return this;
  }

  public ArchiverType getArchiverType() {
    return archiverType;
  }

  /**
   * Unlike the other setters, this one returns void, so it cannot sit inside a setter chain.
   */
  public void setArchiverType(ArchiverType archiverType) {
    this.archiverType = archiverType;
  }

  public CleanupDto getArchiveCleanup() {
    return archiveCleanup;
  }

  public ArchiveDto setArchiveCleanup(CleanupDto archiveCleanup) {
    this.archiveCleanup = archiveCleanup;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ArchiveDto that)) {
      return false;
    }
    // The boolean fields are compared with == first as a cheap early exit. Objects.equals then
    // treats two null references as equal, and set equality for messageParts ignores order.
    return useZipCompression == that.useZipCompression
        && archivePingPong == that.archivePingPong
        && archiveAcknowledgements == that.archiveAcknowledgements
        && Objects.equals(archiveFolder, that.archiveFolder)
        && Objects.equals(archiveFailedFolder, that.archiveFailedFolder)
        && Objects.equals(messageParts, that.messageParts)
        && Objects.equals(archiveCleanup, that.archiveCleanup)
        && Objects.equals(archiverType, that.archiverType);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts null fields. Its field list must stay in step with equals so that equal
    // objects produce equal hash codes.
    return Objects.hash(archiveFolder, archiveFailedFolder, useZipCompression,
        archivePingPong, archiveAcknowledgements, messageParts, archiveCleanup, archiverType);
  }

  @Override
  public String toString() {
    return "ArchiveDto{" +
        "archiveFolder='" + archiveFolder + '\'' +
        ", archiveFailedFolder='" + archiveFailedFolder + '\'' +
        ", useZipCompression=" + useZipCompression +
        ", archivePingPong=" + archivePingPong +
        ", archiveAcknowledgements=" + archiveAcknowledgements +
        ", messageParts=" + messageParts +
        ", archiveCleanup=" + archiveCleanup +
        ", archiverType=" + archiverType +
        '}';
  }

  public String getAdapterId() {
    return adapterId;
  }

  public ArchiveDto setAdapterId(String adapterId) {
    this.adapterId = adapterId;
    return this;
  }
}
