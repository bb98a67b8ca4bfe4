package de.seldadex.xmlpipe.config.model.messenger.server;

/**
 * Available services to assign to the protocol connectors
 */
public enum XpService {
    /**
     * A connector holds these in a set, so each service appears at most once per connector.
     */
    GUI,
    LISTENERS,
    ADAPTER_SERVICE,
    REST,
    HTTP_ADAPTER
}
