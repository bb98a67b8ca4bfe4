package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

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

    public InboundQueueMessageFactory(
        XpMessageLoader xpMessageLoader,
        AdapterRegistry adapterRegistry,
        ReferenceDateTask referenceDateTask,
        SchemataConfig schemataConfig, Supplier<Long> retryInterval
    ) {
        this.xpMessageLoader = xpMessageLoader;
        this.adapterRegistry = adapterRegistry;
        this.referenceDateTask = referenceDateTask;
        this.schemataConfig = schemataConfig;
        this.retryInterval = retryInterval;
    }

    public InboundQueueMessage create(
        XpInboundMessage xpInboundMessage,
        long messageDbId,
        String adapterId
    ) {
        // With a message given, messageDbId and adapterId are ignored and taken from the message.
        // With null, the entry loads the message by messageDbId on first access.
        return Objects.isNull(xpInboundMessage)
            ? new InboundQueueMessage(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, retryInterval, messageDbId, adapterId)
            : new InboundQueueMessage(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, retryInterval, xpInboundMessage);
    }

}
