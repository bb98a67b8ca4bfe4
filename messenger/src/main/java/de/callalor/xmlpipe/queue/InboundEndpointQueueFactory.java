/*
 * Builds inbound endpoint queues for adapter ids and lists the adapters that still have pending
 * messages in the inbound queueing store. Each queue gets its adapter id, a supplier for its
 * thread limit read from the adapter registry, the shared idle timeout, and the same DAO, registry
 * and message factory.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InboundEndpointQueueFactory implements IEndpointQueueFactory {

    public static final Logger LOG = LogManager.getLogger("Messenger.InboundEndpointQueueFactory");
    private final AdapterRegistry adapterRegistry;
    private final InboundQueueingDAO inboundQueueingDAO;
    private final InboundQueueMessageFactory inboundQueueMessageFactory;

    public InboundEndpointQueueFactory(
        final AdapterRegistry adapterRegistry,
        InboundQueueingDAO inboundQueueingDAO, InboundQueueMessageFactory inboundQueueMessageFactory) {
        this.adapterRegistry = adapterRegistry;
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.inboundQueueMessageFactory = inboundQueueMessageFactory;
    }

    @Override
    public EndpointQueue createEndpointQueue(final String adapterId) {
        return new InboundEndpointQueue(
            adapterId,
            () -> {
                // The registry is consulted each time the supplier is called rather than once
                // here, so the limit reflects the adapter registration at that moment; an
                // unregistered adapter gets a limit of one.
                final AdapterInfo adapterInfo = this.adapterRegistry.getAdapter(adapterId);
                if (adapterInfo == null) {
                    // Default limit when the adapter is not registered
                    return 1;
                }
                return adapterInfo.getMaximumThreads();
            },
            MAX_IDLE_TIME,
            inboundQueueingDAO,
            this.adapterRegistry,
            this.inboundQueueMessageFactory);
    }

    @Override
    public List<String> getAllEndpointsFromQueuedMessages() {
        try {
            return this.inboundQueueingDAO.getAdaptersWithPendingMessages();
        } catch (final DbException e) {
            // A database failure is logged and turned into an empty list, so callers see no
            // pending endpoints instead of an exception.
            LOG.error("Can't get all pending endpoints from queue", e);
            return Collections.emptyList();
        }
    }

}
