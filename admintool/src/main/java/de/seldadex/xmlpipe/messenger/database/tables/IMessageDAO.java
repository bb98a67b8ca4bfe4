/*
 * Declares message persistence: registering and updating XpMessage records, and reading
 * MessageInfo, status, sender, adapter and transfer data either by database id or by messageId
 * plus direction. It also declares the sequence queries on a conversation's messages. The status
 * and direction constants below are the int values these methods take and return.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

public interface IMessageDAO {

	public static final int SIGNAL_ID_THRESHOLD = -1000;
	/**
	 * Status codes run from -1 to 6. MSTATUSES lists all eight in that order, and MSTATUSES_FAILED
	 * groups the failure codes 4 and 6.
	 */
	final int MSTATUS_NONE = -1;
	final int MSTATUS_UNKNOWN_MESSAGE = 0;
	final int MSTATUS_IN_PROCESS = 1;
	final int MSTATUS_IN_TRANSIT = 2;
	final int MSTATUS_OK = 3;
	final int MSTATUS_FAILED = 4;
	final int MSTATUS_ARCHIVED = 5;
	final int MSTATUS_TEMPORARY_FAILED = 6;
	final int MSTATUSES[] = {MSTATUS_NONE, MSTATUS_UNKNOWN_MESSAGE, MSTATUS_IN_PROCESS, 
							 MSTATUS_IN_TRANSIT, MSTATUS_OK, MSTATUS_FAILED, 
							 MSTATUS_ARCHIVED, MSTATUS_TEMPORARY_FAILED};
	final int MSTATUSES_FAILED[] = {MSTATUS_FAILED, MSTATUS_TEMPORARY_FAILED};
	
	/**
	 * Direction codes for the int direction argument, as taken by getMessageInfo, getMessageDataID
	 * and getStatusOfMessage when they look up a messageId.
	 */
	final int DIRECTION_OUTBOUND = 0;
	final int DIRECTION_INBOUND = 1;
	
	/**
	 * -1 as the id for no row, the same value that ConversationDAO.getConversationDataId returns
	 * when nothing is found.
	 */
	final long NULL_OBJECT_DB_ID = -1;
	final int MAX_LOGINFO_SIZE_128 = 128;
	
	MessageInfo getMessageInfo(long messageDataId) throws DbException;
	
	List<MessageInfo> getReferenceMessageInfos(long messageDataId) throws DbException;

	MessageInfo getMessageInfo(Message message);
	
	MessageInfo getMessageInfo(String messageId, int direction) throws DbException ;

	String getSenderOfMessage(long messageDataId) throws DbException;

	String getAdapterId(long messageDataId) throws DbException;
	
	String getTransferId(long messageDataId) throws DbException;

	void registerMessage(XpMessage message) throws DbException;

	int registerOrUpdateMessage(XpMessage message) throws DbException;

	void updateMessage(XpMessage message) throws DbException;

	long getMessageDataID(String messageId);

	long getMessageDataID(String messageId, int direction);
	
	void updateMessageAndStatus(final XpMessage message, final int status) throws DbException;
	
	int getStatusOfMessage(String messageId, int direction) throws DbException;

	void updateMessageStatus(long messageDataId, String adapterId, int status, int direction);

	void updateMessageStatusAndLogInfo(long messageDataId, int status, String logInfo) throws SQLException;

	void updatePackagingId(long messageDataId, String packagingId);

	void updateSequenceInfo(XpMessage message) throws DbException;

	void updateMessageTimeStamp(long messageDataID, Date date);

	Date getMessageTime(long messageDataID);

	void setAckReceived(long messageDataId);

	void removeAckReceived(long messageDataID);

	List<Long> init() throws DbException;
	
	void dbConsistencyCheck() throws DbException;

	void dbCleanup() throws DbException;

	int deleteFromMessage(long messageDataID) throws DbException;
	
	/**
	 * The Session overload lets the delete run in a session the caller already holds, as
	 * FileRefDAO.deleteFromFileRef does with its own Session variant.
	 */
	int deleteFromMessage(long messageDataID, Session session) throws DbException;

	long getNumberOfPredecessors(long conversationDataId, long sequenceNumber) throws DbException;
	
	long getSeqOfLastOKMSG(long conversationDataId) throws DbException;

	long getMaxSequence(long conversationDataId, long sequenceOffset) throws DbException;

	void updateSequenceNumber(long messageDataId, long sequenceNumber) throws DbException;

	/**
	 * A sequence number is checked within one conversation, its sequence offset and one direction.
	 */
	boolean isSequenceDuplicated(long conversationDataId, long sequenceNumber, long sequenceOffset,
										int direction) throws DbException;

	boolean hasFirstMSG(long conversationDataId, long sequenceOffset) throws DbException;

}
