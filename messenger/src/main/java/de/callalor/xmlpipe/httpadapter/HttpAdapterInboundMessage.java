/*
 * Immutable holder pairing a message's unique id with a meta-info path and a payload path, all set
 * once at construction and read through getters.
 */
package de.callalor.xmlpipe.httpadapter;

import java.nio.file.Path;

public class HttpAdapterInboundMessage {

    private final String messageUniqueId;
    private final Path metaInfoPath;
    private final Path payloadPath;

    /**
     * Stores the arguments as given, with no null or file-existence checks, so each getter returns
     * exactly what the caller passed.
     */
    public HttpAdapterInboundMessage(final String messageUniqueId,
                                     final Path metaInfoPath,
                                     final Path payloadPath) {
        this.messageUniqueId = messageUniqueId;
        this.metaInfoPath = metaInfoPath;
        this.payloadPath = payloadPath;
    }

    public String getMessageUniqueId() {
        return messageUniqueId;
    }

    public Path getMetaInfoPath() {
        return metaInfoPath;
    }

    public Path getPayloadPath() {
        return payloadPath;
    }
}
