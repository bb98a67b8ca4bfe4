package de.seldadex.xmlpipe.messenger;

import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.Optional;

/**
 * Interface for the inbound message queue
 *
 */
public interface IInboundMessageQueue
{
    /**
     * Call this when there is a new inbound message to deliver to an adapter.
     * 
     * @param adapterId The id of the target adapter.
     * @param message The message to be delivered.
     * @throws InboundQueueException If there is an error.
     */
    void deliverMessageToAdapter(String adapterId, XpMessage message) throws InboundQueueException;
    
    /**
     * Fails with DbException, so queue setup depends on the database.
     */
    void init() throws DbException;
    
    /**
     * Retrieve the number of messages in the inbound queue.
     * 
     * @return Number of messages in the inbound queue.
     */
    int getTotalMessageCount();

	/**
	 * Moves a queued entry from one adapter id to another. The boolean reports the outcome and
	 * must not be ignored.
	 */
	boolean changeAdapterId(long messageId, String fromAdapterId, String toAdapterId)
			throws DbException;
	
	void deleteFromInboundQueue(final InboundQueueMessage inboundQueueMessage);

	/**
	 * Removal by data id and adapter id. It returns an Optional, so callers must handle the empty
	 * case.
	 */
	Optional<InboundQueueMessage> deleteFromInboundQueue(long dataId, String adapterId);
}
