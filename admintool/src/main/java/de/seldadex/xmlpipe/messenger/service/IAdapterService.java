package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;

/**
 * Reroutes messages to another adapter. Failures are reported through the resolver and the logs,
 * not thrown, so both methods return normally on most errors. The five-argument form gives the
 * caller no feedback at all.
 */
public interface IAdapterService {

    /**
     * Changes the adapterId of the message reffered by messageDataId to adapterId
     * if possible.
     * 
     * @param user the name of the user doing the change, for auditing
     * @param messageDataId the message's database id
     * @param adapterId the id of the adapter the message should be delivered to once changed
     * @param oldAdapterId old adapter ID
     * @param inboundOnly if set, adapter will only be changed if this is an inbound message
     */
    void changeAdapter(final String user, final long messageDataId, final String adapterId,
                       final String oldAdapterId, final boolean inboundOnly);

    /**
     * Changes the adapterId of the message reffered by messageDataId to adapterId
     * if possible.
     * 
     * @param user the name of the user doing the change, for auditing
     * @param messageDataId the message's database id
     * @param adapterId the id of the adapter the message should be delivered to once changed
     * @param oldAdapterId old adapter ID
     * @param inboundOnly if set, adapter will only be changed if this is an inbound message
     * @param resolver a resolver object from caller where possible additional messages for caller should be logged.
     */
    void changeAdapter(final String user, final long messageDataId, final String adapterId,
                       final String oldAdapterId, final boolean inboundOnly, IResourcesResolver resolver);

}
