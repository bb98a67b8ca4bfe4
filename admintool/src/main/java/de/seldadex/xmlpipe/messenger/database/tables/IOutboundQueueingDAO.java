/*
 * Declares the outbound queue operations. They cover adding a message for an adapter with its
 * recipients, priority, retry count, blocking flag and body file path, reading and removing
 * entries, marking entries in transit and changing their TTL. They also cover updating and
 * querying whether sequence blocking holds back an adapter's or a conversation's messages.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public interface IOutboundQueueingDAO {
	
	/**
	 * Int flag values for the sequence-blocked state.
	 */
	final int SEQUENCE_BLOCKED = 1;
	final int SEQUENCE_NOT_BLOCKED = 0;

	List<OutboundDataResult> getOutboundMessages() throws DbException;

	void init() throws DbException;

	OutboundDataResult getOutboundData(long messageDataId) throws DbException;
	
	boolean addToOutboundQueue(String adapterId, String messageId, 
									  String senderAppId, long conversationDataId, 
									  List<Integer> recipientIds, int priority, 
									  int retries, boolean blocked, 
									  String conversationId, String bodyFilePath) throws DbException;

	OutboundDataResult deleteFromOutboundQueue(long messageDataId) throws DbException;

	/**
	 * The Session overload lets the removal run in a session the caller already holds, and both
	 * variants return an OutboundDataResult.
	 */
	OutboundDataResult deleteFromOutboundQueue(long messageDataId, Session session) throws DbException;

	Map<Long, String> getToBeDeletedMSGs() throws DbException;

	void markOutboundInTransit(long messageDataId) throws DbException;

	void updateTTL(long messageDataId, long ttl) throws DbException;

	int resetAllOutboundInTransit() throws DbException;
	
	void dbConsistencyCheck() throws DbException;
	
	void dbCleanup() throws DbException;
	
	void updateConversationBlocking(String conversationId, long conversationDataId);
	
	boolean isBlockedBySequence(String adapterId) throws DbException;
}
