/*
 * Builds outbound endpoint queues and lists the endpoints that still have queued messages.
 * getAllEndpointsFromQueuedMessages asks the DAO for receivers with queued messages.
 * createEndpointQueue resolves the partner profile for an endpoint id and ties the new queue's
 * in-transit limit to that profile.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundEndpointQueueFactory implements IEndpointQueueFactory {

    private static final Logger LOG = LogManager.getLogger("Messenger.OutboundEndpointQueueFactory");
    private final Profiles profiles;
    private final OutboundQueueMessageDAO outboundQueueMessageDAO;

    public OutboundEndpointQueueFactory(Profiles profiles, OutboundQueueMessageDAO outboundQueueMessageDAO) {
        this.profiles = profiles;
        this.outboundQueueMessageDAO = outboundQueueMessageDAO;
    }

    @Override
    public List<String> getAllEndpointsFromQueuedMessages() {
        try {
            return this.outboundQueueMessageDAO.getReceiverWithQueuedMessages();
        } catch (final DbException e) {
            LOG.error("Can't get all pending endpoints from queue", e);
            return Collections.emptyList();
        }
    }

    @Override
    public EndpointQueue createEndpointQueue(final String remotePartnerId) {
        try {
            // The partner's limit is read through a method reference on every call, so later
            // changes to its parallel-delivery setting apply.
            CppPartner remotePartner = this.profiles.getProfileForLocalId(remotePartnerId, true);
            // 5 * 60 * 1000 = 300000 ms, so an empty queue idle for five minutes can be deleted.
            return new OutboundEndpointQueue(remotePartnerId, remotePartner::getNumberOfParallelDeliveries, 5 * 60 * 1000);
        } catch (ProfileException e) {
            // A missing profile becomes an unchecked IllegalArgumentException whose message
            // carries the requested id.
            throw new IllegalArgumentException("No partner found for the given id " + remotePartnerId);
        }
    }
}
