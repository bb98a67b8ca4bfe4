/*
 * Declares the inbound queue operations. They cover queuing a received message for an adapter with
 * its sequence and conversation data, fetching pending entries for one adapter or for all, and
 * moving entries into transit or requeuing them with a TTL value. They also reset in-transit
 * entries globally or per adapter. The deleteFromInboundQueue overload that takes a Session lets a
 * caller run the delete inside a session it already holds.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.IAsyncResponseManager;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;

import java.util.List;

import org.hibernate.Session;

public interface IInboundQueueingDAO {

	/**
	 * Flag values for whether an acknowledgement was sent. Interface fields are implicitly public
	 * static final.
	 */
	final int ACK_SENT = 1;
	final int ACK_NOT_SENT = 0;

	void init() throws DbException;

	/**
	 * Each entry is keyed by the message's database id and carries its conversation's database id
	 * and sequence offset alongside the sequence number.
	 */
	void addToInboundQueue(String adapterId, 
						         long messageDataId, String messageId, 
						         long sequenceNumber, 
						         long conversationDataId, long sequenceOffset, 
						         long rcvInstanceId, long conTtt) 
		throws DbException;

	InboundDataResult getInboundMessageForAdapter(String adapterId) throws DbException;
	
	void checkForAsyncReply() throws DbException;

	List<InboundDataResult> getInboundMessages() throws DbException;

	String getAdapterId(long messageDataId) throws DbException;

	void deleteFromInboundQueue(long messageDataId);

	void deleteFromInboundQueue(long messageDataId, Session session) throws DbException;

	void requeueMessage(long messageDataId, long mpTTL);

	void markInboundInTransit(long messageDataId, long mpTTL) throws DbException;

	/**
	 * Both the old and the new adapter id are passed, and the boolean result reports whether the
	 * change was made.
	 */
	boolean changeAdapterId(long messageDataID, String oldAdapterID, String newAdapterID) throws DbException;

	int resetAllInboundInTransit() throws DbException;
	
	int resetInboundInTransitForAdapter(String adapterId) throws DbException;

	int getTotalMessageCount();
	
	void dbConsistencyCheck() throws DbException;
	
	void dbCleanup() throws DbException;
	
	void addAsyncResponseListener(IAsyncResponseManager listener);

}
