package de.callalor.xmlpipe.rest.settings.archive;

/**
 * The possible types of a message archive
 */
public enum ArchiverType {
    NONE,
    FILE_SYSTEM,
    DATABASE,
    /**
     * WEB_SOCKET is the type for which ArchiveDto.adapterId is described.
     */
    WEB_SOCKET
}
