/*
 * Names the property keys used in archive messages, each a dotted key under the archive. prefix.
 * toString returns that key, so the constants can stand in for the wire keys.
 */
package de.callalor.xp.adapter.api.internal;

public enum ArchivePropertiesEnum {
    MESSAGE_ID("archive.message-id"),
    MESSAGE_UNIQUE_ID("archive.message-unique-id"),
    IS_INBOUND("archive.is-inbound"),
    TIMESTAMP("archive.timestamp"),
    CONTENT_LENGTH("archive.content-length"),
    REFERENCE_ID("archive.reference-id"),
    ARTIFACT_TYPE("archive.artifact-type"),
    FAILED("archive.failed"),
    MIME_TYPE("archive.mime-type"),
    FILE_NAME("archive.file-name"),
    ERROR_MESSAGE("archive.error-message");

    private final String key;

    ArchivePropertiesEnum(final String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return this.key;
    }
}
