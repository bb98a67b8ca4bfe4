package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.ClaimedInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Holds the dependencies shared by all queue entries so callers only supply message-specific data.
 */
public class InboundQueueMessageFactory {

    private final XpMessageLoader xpMessageLoader;
    private final AdapterRegistry adapterRegistry;
    private final ReferenceDateTask referenceDateTask;
    private final SchemataConfig schemataConfig;
    private final Supplier<Long> retryInterval;
    private final InboundQueueingDAO inboundQueueingDAO;

    public InboundQueueMessageFactory(
        XpMessageLoader xpMessageLoader,
        AdapterRegistry adapterRegistry,
        ReferenceDateTask referenceDateTask,
        SchemataConfig schemataConfig, Supplier<Long> retryInterval,
        InboundQueueingDAO inboundQueueingDAO
    ) {
        this.xpMessageLoader = xpMessageLoader;
        this.adapterRegistry = adapterRegistry;
        this.referenceDateTask = referenceDateTask;
        this.schemataConfig = schemataConfig;
        this.retryInterval = retryInterval;
        this.inboundQueueingDAO = inboundQueueingDAO;
    }

    /**
     * For a message that was not claimed just now: its queued time is read from its queue row.
     */
    public InboundQueueMessage create(XpInboundMessage xpInboundMessage) {
        return new InboundQueueMessage(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, retryInterval,
            xpInboundMessage, inboundQueueingDAO.getQueuedTimestamp(xpInboundMessage.getDatabaseId()));
    }

    public InboundQueueMessage create(
        XpInboundMessage xpInboundMessage,
        ClaimedInboundMessage claimedMessage,
        String adapterId
    ) {
        // With a message given, the claimed message id and adapterId are ignored and taken from
        // the message. With null, the entry loads the message by the claimed id on first access.
        return Objects.isNull(xpInboundMessage)
            ? new InboundQueueMessage(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, retryInterval, claimedMessage.messageId(), adapterId, claimedMessage.queuedTimestamp())
            : new InboundQueueMessage(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, retryInterval, xpInboundMessage, claimedMessage.queuedTimestamp());
    }

}
