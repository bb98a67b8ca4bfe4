package de.callalor.xmlpipe.rest.settings.archive;

/**
 * The possible parts of a message which can be archived
 */
public enum MessagePart {
    /**
     * ArchiveDto.messageParts selects a subset of these constants.
     */
    BACKEND_ENVELOPE,
    PACKAGING_ENVELOPE,
    PAYLOAD,
    CERTIFICATE,
    SIGNATURE,
    ATTACHMENT
}
