package de.seldadex.xmlpipe.config.model.messenger.server;

/**
 * One of the supported XP protocols
 */
public enum XpServerProtocol {
    /**
     * Connector equality compares these constants with ==, which is correct for enum identity.
     */
    HTTP,
    HTTPS
}
