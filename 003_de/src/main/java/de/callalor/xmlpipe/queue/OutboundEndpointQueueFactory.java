package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

public class OutboundEndpointQueueFactory implements IEndpointQueueFactory {

    private final Profiles profiles;

    public OutboundEndpointQueueFactory(Profiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public EndpointQueue createEndpointQueue(final String remotePartnerId) {
        try {
            // The partner's limit is read through a method reference on every call, so later
            // changes to its parallel-delivery setting apply.
            CppPartner remotePartner = this.profiles.getProfileForLocalId(remotePartnerId);
            // 5 * 60 * 1000 = 300000 ms, so an empty queue idle for five minutes can be deleted.
            return new OutboundEndpointQueue(remotePartnerId, remotePartner::getNumberOfParallelDeliveries, 5 * 60 * 1000);
        } catch (ProfileException e) {
            throw new IllegalArgumentException("No partner found for the given id " + remotePartnerId);
        }
    }
}
