package de.callalor.xmlpipe.httpadapter;

import java.nio.file.Path;

/**
 * Refers to a file based acknowledgement message and provides access to important attributes. It is
 * supposed to be handled only by {@link HttpAdapterAckQueue}.
 */
public class HttpAdapterAckMessage {

    /**
     * Holds only the id and the two paths. It does not check that the files exist, because
     * getNextMessage builds it from the index entry alone.
     */
    private final String messageUniqueId;
    private final Path metaInfoPath;
    /**
     * The payload path is the id followed by "_payload" in the ack folder.
     */
    private final Path payloadPath;

    /**
     * Constructor.
     *
     * @param messageUniqueId The unique id of the message.
     * @param metaInfoPath    The path to the meta info file.
     * @param payloadPath     The path to the payload backend message document.
     */
    public HttpAdapterAckMessage(
            final String messageUniqueId,
            final Path metaInfoPath,
            final Path payloadPath) {
        this.messageUniqueId = messageUniqueId;
        this.metaInfoPath = metaInfoPath;
        this.payloadPath = payloadPath;
    }

    /**
     * Returns the unique id of the message.
     *
     * @return The unique id of the message.
     */
    public String getMessageUniqueId() {
        return messageUniqueId;
    }

    /**
     * Returns the path to meta info property file.
     *
     * @return The path to the meta info property file.
     */
    public Path getMetaInfoPath() {
        return metaInfoPath;
    }

    /**
     * Returns the path to the payload message document.
     *
     * @return The path to the payload message.
     */
    public Path getPayloadPath() {
        return payloadPath;
    }
}
