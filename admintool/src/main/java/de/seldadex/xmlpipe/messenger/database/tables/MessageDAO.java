/*
 * Reads and writes rows of the MESSAGE table for the messenger. Hibernate sessions handle entity
 * reads, inserts and deletes, and plain JDBC statements from the connection pool handle
 * single-column lookups and updates. registerOrUpdateMessage works under a shared registration
 * mutex: it inserts a new row with status 1 or reuses the existing one, and sequenceConversion
 * maps between a message's own sequence number and the stored internal one through the
 * conversation's offsets. registerMessage hands signals to the signal registry instead of the
 * table, and getMessageInfo answers database ids below -1000 from that registry. Status writes
 * that fail are kept in an in-memory map keyed by direction and message id, and the next
 * getStatusOfMessage call replays them.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.signals.ISignalRegistry;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

/**
 * DAO for table 'MESSAGE'
 *
 */
public class MessageDAO extends BaseDAO implements IMessageDAO {

    /**
     * Stored in place of a missing message type, schema version or schema set, both on insert and
     * on update, so this class never writes those columns as null.
     */
    private static final String UNKNOWN = "unknown"; 
    /**
     * Fetch size for the scroll in setInProcessMessagesToFailed, and the batch length after which
     * that method flushes and clears its session.
     */
    private static final int DEFAULT_FETCH_SIZE = 200;
    /**
     * Joins adapter id and transfer id in the single ADAPTER_ID column. getAdapterId and
     * getTransferId split on it, so an adapter id that itself contains a tab would shift the
     * split.
     */
    private static final String SEPARATOR = "\t";
    
    /**
     * Fixed values of the probe row that dbConsistencyCheck inserts. dbCleanup finds that row
     * again by this message id, so the id must belong to the probe alone.
     */
    protected static final String TEST_VALUE_MESSAGE_ID = "MID-1234567890123456789@vendor.example";
    private static final String TEST_VALUE_FOLDER = "$ARCHIVE/inbound/2006/03/15/MID-1140017209504@vendor.example.zip";
    private static final long TEST_VALUE_CREATION_TIME = 12345678901234567L;
    private static final int TEST_VALUE_INBOUND = 1;
    private static final String TEST_VALUE_MESSAGE_TYPE = "PurchaseOrder";
    private static final String TEST_VALUE_SCHEMA_VERSION = "V2R10.1023";
    private static final String TEST_VALUE_SCHEMA_SET = "papinet";
    private static final String TEST_VALUE_PROTOCOL = "SMTP";
    private static final String TEST_VALUE_RECEIVER_ID = "local_testpartner1";
    private static final String TEST_VALUE_SENDER_ID = "local_testpartner2";
    private static final long TEST_VALUE_MESSAGE_TIME = 12345678901234567L;
    private static final int TEST_VALUE_TESTFLAG = 0;
    private static final int TEST_VALUE_STATUS = 5;
    private static final int TEST_VALUE_ACK_RECEIVED = 0;
    private static final int TEST_VALUE_MESSENGER_ID = 99;


    /**
     * Matches a message id in both directions. getMessageDataID(String) walks all returned rows
     * and reads the INBOUND column to prefer the outbound one.
     */
    private static final String SQL_GET_MESSAGE_DATA_ID =
            "SELECT ID, INBOUND FROM MESSAGE WHERE " +
                    "MESSAGE_ID=?";

    /**
     * Narrows the lookup to one direction (1 inbound, 0 outbound); getMessageDataID(String, int)
     * reads only the first row returned.
     */
    private static final String SQL_GET_MESSAGE_DATA_ID_INBOUND =
            "SELECT ID, INBOUND FROM MESSAGE " +
                    "WHERE MESSAGE_ID=? AND INBOUND=?";

    /**
     * Read by getMessageTime, which turns the stored milliseconds back into a Date.
     */
    private static final String SQL_GET_MESSAGE_TIMESTAMP =
            "SELECT MESSAGE_TIME FROM MESSAGE " +
            "WHERE ID=?";

    private static final String SQL_SELECT_SENDER_OF_MESSAGE =
            "SELECT SENDER_ID FROM MESSAGE WHERE ID=?";

    private static final String SQL_SELECT_ADAPTERID_OF_MESSAGE =
            "SELECT ADAPTER_ID FROM MESSAGE WHERE ID=?";

    /**
     * Used by hasFirstMSG with sequence number 0 and direction 1; the ID<>? clause leaves out the
     * message being checked.
     */
    private static final String SQL_SELECT_FIRST_MSG =
            "SELECT ID FROM MESSAGE " +
            "WHERE CONVERSATION=? AND SEQUENCE_NUMBER=? " +
            "AND ID<>? AND INBOUND=?";

    /**
     * DESC order combined with setMaxRows(1) in getMaxSequence returns only the highest sequence
     * number of the other messages.
     */
    private static final String SQL_SELECT_MAX_SEQUENCE =
            "SELECT SEQUENCE_NUMBER FROM MESSAGE WHERE " +
            "CONVERSATION=? AND ID<>?" +
            " AND INBOUND=? " +
            "ORDER BY SEQUENCE_NUMBER DESC";

    /**
     * Rows without a sequence (-1) are excluded; getNumberOfPredecessors binds the direction to 1
     * and the two STATUS placeholders to 2 and 3.
     */
    private static final String SQL_SELECT_NUMBER_OF_PREDECESSORS =
            "SELECT COUNT(*) FROM MESSAGE " +
            "WHERE CONVERSATION=? AND SEQUENCE_NUMBER<>-1 AND SEQUENCE_NUMBER<?" +
            " AND INBOUND=? AND (STATUS=? OR STATUS=?)";

    /**
     * getSeqOfLastOKMSG binds direction 1 and status 3 and keeps only the first row of this
     * descending order.
     */
    private static final String SQL_SELECT_SEQ_OF_LAST_OK_MSG =
     "SELECT SEQUENCE_NUMBER FROM MESSAGE" +
             " WHERE CONVERSATION=? AND INBOUND=? AND STATUS=?" +  
             " ORDER BY SEQUENCE_NUMBER DESC";

    /**
     * The message itself does not count as a duplicate, and neither do rows with the excluded
     * status, which isSequenceDuplicated binds to 4.
     */
    private static final String SQL_SELECT_NUMBER_OF_SEQUENCE_DUPLICATES =
     "SELECT COUNT(*) FROM MESSAGE" +
             " WHERE ID<>? AND CONVERSATION=? AND SEQUENCE_NUMBER=?" +
             " AND INBOUND=? AND STATUS<>?";

    private static final String SQL_UPDATE_SEQUENCE_NUMBER =
            "UPDATE MESSAGE SET SEQUENCE_NUMBER=? WHERE ID=?";

    /**
     * Positions 1 to 3 match those of SQL_UPDATE_MESSAGE_AND_STATUS because updateStatement fills
     * both statements, so the first three columns must stay in the same order in both.
     */
    private static final String SQL_UPDATE_MESSAGE =
            "UPDATE MESSAGE SET MESSAGE_TYPE=?, SCHEMA_VERSION=?, SCHEMA_SET=?, PROTOCOL=?, REFERENCE_ID=?, RECEIVER_ID=?, SENDER_ID=?, LOGINFO=? WHERE ID=?";

    /**
     * Same as SQL_UPDATE_MESSAGE except that position 8 sets STATUS instead of LOGINFO.
     */
    private static final String SQL_UPDATE_MESSAGE_AND_STATUS =
            "UPDATE MESSAGE SET MESSAGE_TYPE=?, SCHEMA_VERSION=?, SCHEMA_SET=?, PROTOCOL=?, REFERENCE_ID=?, RECEIVER_ID=?, SENDER_ID=?, STATUS=? WHERE ID=?";

    private static final String SQL_UPDATE_MESSAGE_STATUS =
            "UPDATE MESSAGE SET STATUS=? WHERE ID=?";
    
    private static final String SQL_UPDATE_MESSAGE_STATUS_AND_LOGINFO =
    		"UPDATE MESSAGE SET STATUS=?, LOGINFO=? WHERE ID=?";

    private static final String SQL_UPDATE_PACKAGING_ID =
            "UPDATE MESSAGE SET PACKAGING_ID=? WHERE ID=?";
    
    private static final String SQL_UPDATE_MESSAGE_TIMESTAMP =
            "UPDATE MESSAGE SET MESSAGE_TIME=? WHERE ID=?";

    /**
     * setAckReceived binds this to 1 and removeAckReceived binds it to 0.
     */
    private static final String SQL_UPDATE_MESSAGE_ACK =
            "UPDATE MESSAGE SET ACK_RECEIVED=? WHERE ID=?";

    /**
     * Supplies the registration time that each new row stores as MESSAGE_TIME.
     */
    private final IReferenceDateTask referenceDateTask;
    /**
     * Used to find, create and delete the conversation rows that messages point to.
     */
    private final IConversationDAO _conversationDAO;
    /**
     * Holds signal messages, which registerMessage keeps out of the MESSAGE table.
     */
    private final ISignalRegistry _signalRegistry;
    

    /**
     * constructor
     *
     * @param hibernateSessionFactory
     * @param folders
     * @param referenceDateTask 
     * @param conversationDAO
     * @param signalRegistry 
     * @param registrationMutex
     */
    public MessageDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IReferenceDateTask referenceDateTask,
    		IConversationDAO conversationDAO, ISignalRegistry signalRegistry, Object registrationMutex) {
        // The registration mutex is passed in rather than created here, so every holder of the
        // same object is serialized with registerOrUpdateMessage.
        super(hibernateSessionFactory, folders);
        this.referenceDateTask = referenceDateTask;
    	_conversationDAO = conversationDAO;
    	_signalRegistry = signalRegistry;
    	_registrationMutex = registrationMutex;
    }

    /**
     * A status write that could not be applied. It stays in _backupStatuses with the row's
     * database id until a later getStatusOfMessage call replays it.
     */
    private class BackupObject {

        private final long _databaseId;
        private final int _status;

        private BackupObject(long databaseId, int status) {
            this._databaseId = databaseId;
            this._status = status;
        }

        private long getDatabaseId() {
            return _databaseId;
        }

        private int getStatus() {
            return _status;
        }
        
    }
    /**
     * Pending status writes keyed by the direction digit followed by the message id; for example,
     * direction 1 and id M7 give key 1M7. A later failure for the same key replaces the earlier
     * entry, and every access is synchronized on the map itself.
     */
    private final Map<String,BackupObject> _backupStatuses = new HashMap<>();

	/**
	 * Lock for the check-then-insert in registerOrUpdateMessage; without it, two threads could
	 * both read status 0 for the same message and insert it twice.
	 */
	private final Object _registrationMutex;
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO#getMessageInfo
     * (long)
     */
    @Override
	public MessageInfo getMessageInfo(long messageDataId) throws DbException {
        // Ids below the signal threshold never query the database. The signal registry answers
        // them, and the result is null when the registry holds no such signal.
        if(messageDataId < -1000) //database ids of signals are below -1000
        	return getSignalInfo(messageDataId);
        MessageInfo result = null;
        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            // The read runs in its own transaction. On failure the exception is wrapped as
            // DbException 13039 without a rollback, and the session is still closed in finally.
            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("id", Long.valueOf(messageDataId)));

            Message message = (Message) crit.uniqueResult();
            if (message != null) {
                result = getMessageInfo(message);
                Set<FileRef> filerefs = message.getFileRefs();
                // Only one payload file name is reported: the first one the file reference set's
                // iterator yields, so with several references the choice follows the set's
                // iteration order.
                if (filerefs.size() > 0) {
                    FileRef ref = filerefs.iterator().next();
                    result.setPayloadFile(ref.getFileName());
                }
            }
            trans.commit();
        } catch (Exception e) {
            throw new DbException(13039,
                    "Could not get Message reference from Database:" + e.getMessage());
        } finally {
            closeSession(session);
        }
        return result;
    }

	/**
	 * Builds the info from the registered signal instead of a row. The direction is always
	 * reported as outbound (0) and ack received as false, and folder, sequence and status keep
	 * MessageInfo's defaults.
	 */
	private MessageInfo getSignalInfo(long messageDataId) {
		XpMessage message = _signalRegistry.getSignalMessage(messageDataId);
		if(message == null)
			return null;
		MessageInfo info = new MessageInfo(messageDataId, message.getMessageId());
		info.setInbound(0);
		info.setMessageType(message.getMessageType());
        info.setSchemaSet(message.getSchemaSet());
        info.setReceiverId(message.getReceiverLocalId());
        info.setSenderId(message.getSenderLocalId());
        info.setMessengerId(message.getMessengerId());
        info.setAckReceived(false);
        info.setProtocol(message.getProtocol());
        return info;
	}

    /**
     * Returns meta data for the message with the given message identifier and
     * message direction (inbound/outbound).
     * 
     * @param messageId as
     *        specified in the XML instance as callalor:messageID
     * @param direction either {@link MessageInfo#INBOUND} or
     *        {@link MessageInfo#OUTBOUND}
     * @return data object containing meta data for the message or null, if no
     *         message with this ID has been registered.
     */
    @Override
	public MessageInfo getMessageInfo(String messageId, int direction) throws DbException {
        // Unlike getMessageDataID(String, int), which reads the first matching row, uniqueResult
        // here fails with DbException 13039 if the message id has more than one row in that
        // direction.
        MessageInfo result = null;
        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("messageId", messageId));
            crit.add(Restrictions.eq("inbound", direction));

            Message message = (Message) crit.uniqueResult();
            if (message != null) {
                result = getMessageInfo(message);
                Set<FileRef> filerefs = message.getFileRefs();
                if (filerefs.size() > 0) {
                    FileRef ref = filerefs.iterator().next();
                    result.setPayloadFile(ref.getFileName());
                }
            }
            trans.commit();
        } catch (Exception e) {
            throw new DbException(13039,
                    "Could not get Message reference from Database: " + e.toString());

        } finally {
            closeSession(session);
        }
        return result;
    }

    /**
     * get information of all messages which reference the given message id
     * @param messageDataId
     * @return list of MessageInfo objects, empty if no messages found
     * @throws DbException
     */
    @Override
	public List<MessageInfo> getReferenceMessageInfos(long messageDataId) throws DbException {
        // Collects the children mapped on the given row's Message entity, each with its first
        // payload file name. An unknown id gives an empty list, not null.
        List<MessageInfo> references = new ArrayList<>();
        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("id", Long.valueOf(messageDataId)));

            Message message = (Message) crit.uniqueResult();
            if (message != null) {
                Set<Message> children = message.getChildren();
                for (Message child : children) 
                {
                    MessageInfo temp = getMessageInfo(child);
                    references.add(temp);
                    Set<FileRef> filerefs = child.getFileRefs();
                    if (filerefs.size() > 0) 
                    {
                        FileRef ref = filerefs.iterator().next();
                        temp.setPayloadFile(ref.getFileName());
                    }
                }
            }
            trans.commit();
        } catch (Exception e) {
            throw new DbException(13039,
                    "Could not get Message reference from Database:" + e.getMessage());
        } finally {
            closeSession(session);
        }
        return references;
    }

    /**
     * Copies a loaded entity into a MessageInfo without touching the database; callers that want
     * the payload file set it afterwards from the file references.
     */
    @Override
	public MessageInfo getMessageInfo(Message message) {

        MessageInfo info = new MessageInfo(message.getId(), message.getMessageId());
        info.setMessageFolder(convertStringToFolder(message.getFolder()));
        info.setInbound(message.getInbound());

        Conversation conversation = message.getConversation();
        if (conversation != null) {
            info.setConversationId(conversation.getConversationId());
            info.setConversationDatabaseId(conversation.getId());
            // The stored sequence number already includes the conversation's offset and is
            // reported as is. Without a conversation the MessageInfo keeps its own default.
            info.setSequenceNumber(message.getSequenceNumber());
        }

        info.setMessageType(message.getMessageType());
        info.setSchemaVersion(message.getSchemaVersion());
        info.setSchemaSet(message.getSchemaSet());
        info.setReceiverId(message.getReceiverId());
        info.setSenderId(message.getSenderId());
        info.setTimestamp(message.getMessageTime());
        info.setStatus(message.getStatus());
        info.setMessengerId(message.getMessengerId());
        info.setPackagingId(message.getPackagingId());
        // The integer flags map to booleans: only 1 gives true, while null, 0 or any other value
        // gives false.
        if((message.getAckReceived() != null) && (message.getAckReceived().intValue() == 1)) {
            info.setAckReceived(true);
        }
        else {
            info.setAckReceived(false);
        }
        if((message.getSignedAckRequested() != null) && (message.getSignedAckRequested().intValue() == 1)) {
            info.setSignedAckRequested(true);
        }
        else {
            info.setSignedAckRequested(false);
        }
        info.setProtocol(message.getProtocol());
        info.setLogInfo(message.getLoginfo());
        return info;
    }

    /**
     * Plain JDBC read. An unknown id yields null rather than an error, and only a failing query
     * raises DbException 13051.
     */
    @Override
	public String getSenderOfMessage(long messageDataId) throws DbException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = null;

        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_SENDER_OF_MESSAGE);
            stmt.setLong(1, messageDataId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            throw new DbException(13051,
                    "Could not get the sender id for the message: " + messageDataId + ": " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }
    
    /**
     * Returns the part of ADAPTER_ID before the tab; for example, a stored A1<tab>T7 gives A1. A
     * value without a tab is returned whole, and an unknown id gives null.
     */
    @Override
    public String getAdapterId(long messageDataId) throws DbException {
    	String adapterId = getStoredAdapterId(messageDataId);
    	if(adapterId != null && adapterId.contains(SEPARATOR)) {
    		String[] parts = adapterId.split(SEPARATOR);
    		adapterId = parts[0];
    	}
    	return adapterId;
    }
    
    /**
     * Returns the part after the tab; for example, A1<tab>T7 gives T7. Without a tab, or when no
     * row exists, the result is null.
     */
    @Override
	public String getTransferId(long messageDataId) throws DbException  {
    	String adapterId = getStoredAdapterId(messageDataId);
    	if(adapterId != null && adapterId.contains(SEPARATOR)) {
    		String[] parts = adapterId.split(SEPARATOR);
    		return parts[1];
    	}
    	return null;
    }

    /**
     * Raw ADAPTER_ID column, which holds either the adapter id alone or the adapter id and
     * transfer id joined by SEPARATOR, as registerMessage writes it.
     */
    private String getStoredAdapterId(long messageDataId) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String result = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_ADAPTERID_OF_MESSAGE);
            stmt.setLong(1, messageDataId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            throw new DbException(13041,
                    "Could not get the adapter id for the message: " + messageDataId + ": " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Returns the status found before any change: 0 when the message was new and has just been
     * inserted, otherwise the existing status. The return value is still 4 even after the row has
     * been reset to 1.
     */
    @Override
	public int registerOrUpdateMessage(XpMessage xpMessage) throws DbException {
        int status;
        synchronized(_registrationMutex)
        {
	        String messageId = xpMessage.getMessageId();
        	// The lookup uses the message's own direction. Status 0 means no row was found.
        	status = getStatusOfMessage(messageId, xpMessage.isInbound() ? 1 : 0);
	        // A nonzero status may also come from a pending backup entry in getStatusOfMessage
	        // rather than from the table.
	        if (status == 0) {
	            // registerMessage sets the new database id on xpMessage, and the log line then
	            // reads it from there.
	            registerMessage(xpMessage);
	            _log.info(" [{}] registered new message {}", xpMessage.getDatabaseId(), messageId);
	        } else {
	            int direction = xpMessage.isInbound() ? 1 : 0;
	            // For an existing row, only its database id is attached to xpMessage; the stored
	            // fields are not rewritten here.
	            long databaseId = getMessageDataID(messageId, direction);
	            xpMessage.setDatabaseId(databaseId);
	            // A message stored with status 4 is put back to status 1. If that write fails,
	            // updateMessageStatus stores it as a backup entry instead of throwing.
	            if (status == 4) {
	            	_log.info(" [{}] updating existing failed message {}", xpMessage.getDatabaseId(), messageId);
	            	updateMessageStatus(databaseId, messageId, direction, 1);
	            }
	        }
        }
        
        return status;
    }

	/**
	 * Inserts a new MESSAGE row from xpMessage in one Hibernate transaction. It writes back to
	 * xpMessage the registration time, the database id, the conversation database id, the sequence
	 * numbers and, when one is found, the parent's database id.
	 */
	@Override
	public void registerMessage(XpMessage xpMessage) throws DbException {
	    Session session = null;
	    Transaction trans = null;
	    try {
	        // Signals go to the signal registry and return before any session is opened, so no
	        // table row is written for them.
	        if(xpMessage instanceof XpSignal) {
	        	_signalRegistry.registerSignalMessage((XpSignal)xpMessage);
	        	return;
	        }
	    	
	        session = createNewSession();
	        trans = session.beginTransaction();
	        Message message = new Message();
	
	        message.setMessageId(xpMessage.getMessageId());
	        message.setFolder(convertFolderToString(xpMessage.getCurrentContentReferenceFolder()));
	        // The registration time comes from the reference date task, not from the message, and
	        // serves both as MESSAGE_TIME and as the message's registration timestamp;
	        // CREATION_TIME is set only when the message carries its own timestamp.
	        Date registrationTime = referenceDateTask.getReferenceDate();
	        xpMessage.setRegistrationTimestamp(registrationTime);
	        message.setMessageTime(registrationTime.getTime());
	        if (xpMessage.getMessageTimestamp() != null) {
	        	message.setCreationTime(xpMessage.getMessageTimestamp().getTime());
	        }
	        message.setInbound(xpMessage.isInbound() ? 1 : 0);
	        // Attaches the conversation, creating it if needed, and computes the stored internal
	        // sequence number. Any outbound offset change is saved in this same session and
	        // commits together with the message.
	        sequenceConversion(xpMessage, session, message);
	
	        if (xpMessage.getMessageType() == null) {    //fill up empty values with 'unknown'
	        	message.setMessageType(UNKNOWN);
	        } else {
	        	message.setMessageType(xpMessage.getMessageType());
	        }
	        if (xpMessage.getMessageVersion() == null) {
	        	message.setSchemaVersion(UNKNOWN);
	        } else {
	        	message.setSchemaVersion(xpMessage.getMessageVersion());
	        }
	        if (xpMessage.getSchemaSet() == null) {
	        	message.setSchemaSet(UNKNOWN);
	        } else {
	        	message.setSchemaSet(xpMessage.getSchemaSet());
	        }
	        message.setProtocol(xpMessage.getProtocol());
	        message.setReceiverId(getReceiverId(xpMessage));
	        message.setSenderId(getSenderId(xpMessage));
	
	        String referenceId = xpMessage.getReferenceId();
	        // The reference id is resolved to a parent row. A reference that matches no row leaves
	        // the parent empty and the reference database id unchanged, and several matching rows
	        // make uniqueResult fail the whole registration.
	        if (referenceId != null) 
	        {
	            Criteria crit = session.createCriteria(Message.class);
	            crit.add(Restrictions.eq("messageId", referenceId));
	            // A StatusRequest refers to a row of its own direction, while any other message
	            // refers to a row of the opposite direction; for example, an inbound message (1)
	            // looks for an outbound row (0) with that message id.
	            if ("StatusRequest".equals(xpMessage.getMessageType()))
	            {
	            	crit.add(Restrictions.eq("inbound", message.getInbound()));
	            }
	            else
	            {
	            	crit.add(Restrictions.eq("inbound", xpMessage.isInbound() ? 0 : 1));
	            }
	
	            Message parent = (Message) crit.uniqueResult();
	            if (parent != null) {
	            	message.setParent(parent);
	                xpMessage.setReferenceDatabaseId(message.getParent().getId());
	            }
	        }
	        message.setTestflag(xpMessage.isTestMessage() ? 1 : 0);
	        // Every new row starts at status 1, the value that setInProcessMessagesToFailed later
	        // treats as in process.
	        message.setStatus(1);   
	        String logInfo = xpMessage.getProcessingDirective("LogInfo");
	        // A blank LogInfo directive leaves the column unset instead of storing whitespace.
	        if(StringUtils.isNotBlank(logInfo)){
	        	message.setLoginfo(abbreviateLogInfo(logInfo));
	        }
	        message.setAckReceived(0);
	        // With a transfer id, the column holds adapter id, tab, transfer id; for example, A1
	        // and T7 give A1<tab>T7. getAdapterId and getTransferId split it again.
	        if(xpMessage.getTransferId() == null) {
	            message.setAdapterId(xpMessage.getAdapterId());
	        }
	        else {
	            message.setAdapterId(xpMessage.getAdapterId()+SEPARATOR+xpMessage.getTransferId());
	        }
	
	        message.setMessengerId(xpMessage.getMessengerId());
	        // -1 stands for no time to live; otherwise the expiry is stored as epoch milliseconds.
	        message.setTtl(xpMessage.getTimeToLive() == null ? -1L : xpMessage.getTimeToLive().getTime());
	
	        message.setPackagingId(xpMessage.getMessagePackaging());
	        message.setSignedAckRequested(xpMessage.isSignedAckRequested() ? 1 : 0);	
	        // save assigns the generated id to the entity, and that id is copied to xpMessage
	        // before the commit.
	        session.save(message);
	        xpMessage.setDatabaseId(message.getId());
	        trans.commit();
	        
	    } catch (Exception e) {
	        // Any failure, including one in the conversation handling or the parent query, rolls
	        // back the transaction and surfaces as DbException 13036.
	        rollbackTransaction(trans);
	        throw new DbException(13036,
	                "could not save message data to database:" + e.getMessage());
	    } finally {
	        closeSession(session);
	    }
	}

	/**
	 * Limits LogInfo to 128 characters the way StringUtils.abbreviate does: longer text is cut to
	 * 125 characters plus three dots, and null stays null.
	 */
	private String abbreviateLogInfo(String logInfo) {
		return StringUtils.abbreviate(logInfo, 128);
	}

	/**
	 * Maps between the sequence number carried by the message and the internal one stored in
	 * SEQUENCE_NUMBER. A message without a conversation id leaves the row without conversation and
	 * sequence.
	 */
	private void sequenceConversion(XpMessage xpMessage, Session session, Message message) throws DbException {
		String conversationId = xpMessage.getConversationId();
        if (conversationId != null) 
        {
        	Conversation conversation = _conversationDAO.getConversationData(conversationId);
        	// An unknown conversation id creates a new conversation with its
        	// sequence-outbound-blocked flag set to 1; a failed insert is followed by reading the
        	// row again.
        	if(conversation == null)
        	{
        		conversation = new Conversation(conversationId);
        		conversation.setSequenceOutboundBlocked(1);
        		try {
        			_conversationDAO.insertConversation(conversation);
				} catch (DbException e) {
					// the conversation may have been inserted concurrently, so read it again
					conversation = _conversationDAO.getConversationData(conversationId);
				}
        	}
            message.setConversation(conversation);
            // -1 marks a message without a sequence number, both in the column and on xpMessage.
            long internalSequenceNumber = -1;
            // Inbound: the stored number is the received one shifted by the conversation's
            // sequence offset; for example, received 5 with offset 100 is stored as 105.
            if(xpMessage.isInbound() && (xpMessage.getSequenceNumber() != -1))
            {
            	internalSequenceNumber = xpMessage.getSequenceNumber()+conversation.getSequenceOffset();
            	xpMessage.setInternalSequenceNumber(internalSequenceNumber);
            }
            else if(!xpMessage.isInbound() && (xpMessage.getInternalSequenceNumber() != -1))
            {
            	// Outbound: the internal number is given, and the number sent is derived by
            	// subtracting the outbound offset; for example, internal 105 with outbound offset
            	// 100 gives 5.
            	internalSequenceNumber = xpMessage.getInternalSequenceNumber();
            	xpMessage.setSequenceNumber((int)(internalSequenceNumber-conversation.getSequenceOutboundOffset()));
            }
            message.setSequenceNumber(internalSequenceNumber);      
            xpMessage.setConversationDatabaseId(conversation.getId());
            // An outbound sequence reset moves the outbound offset past the current internal
            // number. For example, internal 42 sets the offset to 43, so an outbound message with
            // internal number 43 then maps to 0; the conversation change is written through the
            // caller's session.
            if(xpMessage.isSequenceReset() && (xpMessage.getInternalSequenceNumber() > 0) && !xpMessage.isInbound())
            {
            	conversation.setSequenceOutboundOffset(xpMessage.getInternalSequenceNumber()+1);
            	session.update(conversation);
            }
        }
	}

	/**
	 * Prefers the local sender id and falls back to the internal one. Ids longer than 30
	 * characters go through substring(0, 29), so a 40-character id is stored as its first 29
	 * characters.
	 */
	private String getSenderId(XpMessage xpMessage) {
		String sender = xpMessage.getSenderLocalId(); 
		if (sender == null) 
		{   
		    sender = xpMessage.getSenderInternalId();
		}
		if (sender != null) {  //limit size if longer than 30 characters
		    if (sender.length() > 30) {
		    	sender = sender.substring(0, 29);
		    }
		}
		return sender;
	}

	/**
	 * Same fallback and length limit as getSenderId, applied to the receiver.
	 */
	private String getReceiverId(XpMessage xpMessage) {
		String receiver = xpMessage.getReceiverLocalId();
		if (receiver == null) 
		{
		    receiver = xpMessage.getReceiverInternalId();
		}
		if (receiver != null && receiver.length() > 30) {
		    receiver = receiver.substring(0, 29);
		}
		return receiver;
	}

    /**
     * Rewrites the descriptive columns of the existing row identified by xpMessage's database id,
     * leaving status and sequence untouched; signals are ignored.
     */
    @Override
	public void updateMessage(XpMessage xpMessage) throws DbException {
    	if(xpMessage instanceof XpSignal)
    		return;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE);

            // Fills positions 1 to 3 with type, schema version and schema set, replacing null with
            // unknown.
            updateStatement(xpMessage, stmt);

            stmt.setString(4, xpMessage.getProtocol());

            // May look up the referenced message's database id and store it on xpMessage before
            // binding position 5.
            setReferenceIdInStatement(xpMessage, conn, stmt, 5);

            stmt.setString(6, getReceiverId(xpMessage));
            stmt.setString(7, getSenderId(xpMessage));
            // LogInfo is rewritten on every update, so a message without the directive passes null
            // to the statement.
            stmt.setString(8, abbreviateLogInfo(xpMessage.getProcessingDirective("LogInfo")));

            stmt.setLong(9, xpMessage.getDatabaseId());

            stmt.executeUpdate();
            // Commit is issued only when the pooled connection is not in auto-commit mode; in
            // auto-commit mode executeUpdate has already committed.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            throw new DbException(13037,
                    "could not update message data to database:" + e.getMessage());

        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

	/**
	 * Binds the first three placeholders shared by SQL_UPDATE_MESSAGE and
	 * SQL_UPDATE_MESSAGE_AND_STATUS.
	 */
	private void updateStatement(XpMessage xpMessage, PreparedStatement stmt) throws SQLException {
		if (xpMessage.getMessageType() == null) {    //fill up empty values with 'unknown'
		    stmt.setString(1, UNKNOWN);
		} else {
		    stmt.setString(1, xpMessage.getMessageType());
		}

		if (xpMessage.getMessageVersion() == null) {
		    stmt.setString(2, UNKNOWN);
		} else {
		    stmt.setString(2, xpMessage.getMessageVersion());
		}

		if (xpMessage.getSchemaSet() == null) {
		    stmt.setString(3, UNKNOWN);
		} else {
		    stmt.setString(3, xpMessage.getSchemaSet());
		}
	}

	/**
	 * When the message has a reference id, binds the referenced row's database id, resolving it
	 * first if xpMessage still holds -1. Without a reference id, the column is set to SQL NULL.
	 */
	private void setReferenceIdInStatement(XpMessage xpMessage, Connection conn, PreparedStatement stmt, int parameter)
			throws SQLException {
		if (xpMessage.getReferenceId() != null) 
		{
			// The lookup prefers an outbound row with that id and returns -1 when none exists, so
			// -1 can end up in REFERENCE_ID.
			if(xpMessage.getReferenceDatabaseId() == -1)
			{
		        Long refId = getMessageDataID(xpMessage.getReferenceId());
		        if(refId != null)
		            xpMessage.setReferenceDatabaseId(refId);
			}
		    stmt.setLong(parameter, xpMessage.getReferenceDatabaseId());
		} else {
		    stmt.setNull(parameter, Types.BIGINT);
		}
	}

	/**
     * Gets internal message data id for message identifier.
     * An outbound message with this identifier is preferred; if there is none,
     * the last id found is returned. Do not use this method to check for double inbound messages.
     *
     * @param messageId to get internal MessageData id for
     * @return id or -1 if no such id could be found
     */
    @Override
	public long getMessageDataID(String messageId) {
        // Walks every row with this message id. The first outbound row ends the search; otherwise
        // the last inbound id read is kept. For example, rows (7, inbound) and (9, outbound) give
        // 9, and rows (7, inbound) and (8, inbound) returned in that order give 8.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long result = -1;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_GET_MESSAGE_DATA_ID);
            stmt.setString(1, messageId);
            rs = stmt.executeQuery();
			while (rs.next()) 
			{
			    result = rs.getLong(1);
			    if(rs.getInt(2) == 0) //prefer outbound messages
			    	return result;
			}
        } catch (Exception e) {
            // Failures are only logged, and the method then returns -1 or the last id read before
            // the failure.
            _log.error("Could not get message data id for the message :{} : {}", messageId, e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * returns the unique id of the message corresponding to the message id provided
     * @param messageId
     * @param direction
     * @return -1 if the messageId is not found, otherwise the databaseId of the message
     */
    @Override
	public long getMessageDataID(String messageId, int direction) {
        // Reads only the first matching row; a missing row and a failing query both give -1, the
        // latter with an error log.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long result = -1;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_GET_MESSAGE_DATA_ID_INBOUND);
            stmt.setString(1, messageId);
            stmt.setInt(2, direction);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (Exception e) {
            _log.error("Could not get message data id for the message {}  and direction {}"
            		+ e.toString(), messageId, direction);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Same bindings as updateMessage, except that position 8 carries the new status instead of
     * LogInfo; signals are ignored.
     */
    @Override
	public void updateMessageAndStatus(XpMessage xpMessage, int status) throws DbException {
    	if(xpMessage instanceof XpSignal)
    		return;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_AND_STATUS);

            updateStatement(xpMessage, stmt);

            stmt.setString(4, xpMessage.getProtocol());

            setReferenceIdInStatement(xpMessage, conn, stmt, 5);              

            stmt.setString(6, getReceiverId(xpMessage)); 
            stmt.setString(7, getSenderId(xpMessage));
            stmt.setInt(8, status);

            stmt.setLong(9, xpMessage.getDatabaseId());

            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            // On failure only the status is kept for replay; the other columns of this update are
            // not retried.
            synchronized(_backupStatuses)
            {
            	int direction = (xpMessage.isInbound() ? 1 : 0);
            	_backupStatuses.put(String.valueOf(direction).concat(xpMessage.getMessageId()), 
            			new BackupObject(xpMessage.getDatabaseId(), status));
            }
            throw new DbException(13037,
                    "could not update message data to database:" + e.getMessage());

        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * Returns 0 when no row exists. Before the query, pending backup statuses are replayed under
     * the map's lock.
     */
    @Override
	public int getStatusOfMessage(String messageId, int direction) throws DbException {
        int result = 0;     
        Session session = null;
        Transaction trans = null;
        
        synchronized(_backupStatuses) {
            if(_backupStatuses.size() > 0) 
            {
            	// The entry for the requested key is taken before the replay, so its backed-up
            	// status is returned whether the replay writes it or fails again.
            	BackupObject backupObject = _backupStatuses.get(String.valueOf(direction).concat(messageId));
            	// Iterates over a copy of the keys because entries are removed inside the loop; an
            	// entry stays in the map when its write fails again.
            	Set<String> keys = new HashSet<>(_backupStatuses.keySet());
            	for(String key: keys) 
            	{
            		try 
            		{
	            		BackupObject backup = _backupStatuses.get(key);
	            		updateMessageStatus(backup.getDatabaseId(), backup.getStatus());
	            		_backupStatuses.remove(key);
            		}
            		catch (Exception e)
            		{
            			//sorry, no update possible
            		}
            	}
            	// A backed-up status answers the request without reading the table.
            	if(backupObject != null)
            		return backupObject.getStatus();
            }
        }
        try {
	        session = createNewSession();
	        trans = session.beginTransaction();

	        Criteria crit = session.createCriteria(Message.class);
	        crit.add(Restrictions.eq("messageId", messageId));
	        crit.add(Restrictions.eq("inbound", direction));

	        // uniqueResult makes more than one row for this id and direction fail with DbException
	        // 13052.
	        Message message = (Message)crit.uniqueResult();
	        if(message != null) {
	            result = message.getStatus();
	        }
	        trans.commit();
        } catch (Exception e) {
            throw new DbException(13052,
                    "Could not get the status for the message: " + messageId + ": " + e.toString());

        } finally {
        	closeSession(session);
        }        
        return result;
    }

    /**
     * Returns the highest sequence number among the conversation's inbound rows with status 3, or
     * -1 when there are none.
     */
    @Override
	public long getSeqOfLastOKMSG(long conversationDataId) throws DbException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long result = -1;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_SEQ_OF_LAST_OK_MSG);
            stmt.setLong(1, conversationDataId);
            stmt.setInt(2, 1);
            stmt.setInt(3, 3);
            stmt.setMaxRows(1); 
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (Exception e) {
            throw new DbException(13057,
                    "Could not get next sequence number for conversation id: " + conversationDataId + ": " + e.toString());

        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Counts the conversation's inbound rows with status 2 or 3 and a sequence number below the
     * given one, ignoring rows without a sequence. For example, sequence 5 with stored numbers -1,
     * 0, 2 and 4 at those statuses gives 3; the initial -1 remains only if no count row comes
     * back.
     */
    @Override
	public long getNumberOfPredecessors(long convDataId, long sequenceNumber) throws DbException {        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long result = -1;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_NUMBER_OF_PREDECESSORS);
            stmt.setLong(1, convDataId);
            stmt.setLong(2, sequenceNumber);
            stmt.setInt(3, 1);
            stmt.setInt(4, 2);
            stmt.setInt(5, 3);
            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (Exception e) {
            throw new DbException(13058,
                    "Could not get number of predecessors for conversation id " +
                    "'" + convDataId + "' and sequence number " +
                    "'" + sequenceNumber + "': " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Returns false as soon as another inbound row of the conversation, other than databaseId, has
     * sequence number 0, and true when none does. The one-row limit stops the search at the first
     * match.
     */
    @Override
	public boolean hasFirstMSG(long conversationDatabaseId, long databaseId) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean result = true;

        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_FIRST_MSG);
            stmt.setLong(1, conversationDatabaseId);
            stmt.setLong(2, 0);
            stmt.setLong(3, databaseId);
            stmt.setInt(4, 1);
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = false;
            }
        } catch (Exception e) {
            throw new DbException(13062,
                    new String[]{String.valueOf(conversationDatabaseId)},
                    "Could not check, whether messages with conversation id " +
                    "'" + conversationDatabaseId + "' are already saved in the database. " +
                    "Reason: " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Returns the highest sequence number of the conversation's other inbound rows, or -1 when
     * there are none. Rows stored with -1 take part, so -1 also results when they are the only
     * rows.
     */
    @Override
	public long getMaxSequence(long conversationDatabaseId, long databaseId) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long result = -1;

        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_MAX_SEQUENCE);
            stmt.setLong(1, conversationDatabaseId);
            stmt.setLong(2, databaseId);
            stmt.setInt(3, 1);
            stmt.setMaxRows(1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getLong(1);
            }
        } catch (Exception e) {
            throw new DbException(13059,
                    "Could not get max. sequence number for conversation id " +
                    "'" + conversationDatabaseId + "': " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Sets the stored internal sequence number directly, without applying any conversation offset.
     * Failures are logged with their cause and rethrown as DbException 13060 without it.
     */
    @Override
	public void updateSequenceNumber(long databaseId, long sequence) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_SEQUENCE_NUMBER);
            stmt.setLong(1, sequence);
            stmt.setLong(2, databaseId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not update message sequence in DB:" + e);
            throw new DbException(13060,
            "Could not update message sequence number for msg: "+databaseId);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }

    }

    /**
     * -1 means the message carries no sequence and can never be a duplicate, so no query is made.
     */
    @Override
	public boolean isSequenceDuplicated(long databaseId, long sequenceNumber, 
            long conversationDatabaseId, int direction) throws DbException {


        if(sequenceNumber == -1)
        {
            return false;
        }      
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean result = false;

        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_SELECT_NUMBER_OF_SEQUENCE_DUPLICATES);
            stmt.setLong(1, databaseId);
            stmt.setLong(2, conversationDatabaseId);
            stmt.setLong(3, sequenceNumber);
            stmt.setInt(4, direction);
            // Rows with status 4 are excluded, so an earlier failed message with the same sequence
            // number does not count as a duplicate.
            stmt.setInt(5, 4);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int numberOfDuplicates = rs.getInt(1);
                if(numberOfDuplicates > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            throw new DbException(13061,
                    "Could not check for duplicates of sequence number '"+sequenceNumber+"' for conversation id " +
                    "'" + conversationDatabaseId + "': " + e.toString());
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Rolls back and lets SQLException through, so the public updateMessageStatus and the replay
     * in getStatusOfMessage can decide whether to keep a backup entry. Ids below -1000 return
     * without a query.
     */
    private void updateMessageStatus(long messageDataId, int status) throws SQLException {
    	//database ids of signals are below -1000
    	if(messageDataId < -1000) 
    		return;

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_STATUS);
            stmt.setInt(1, status);
            stmt.setLong(2, messageDataId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch(SQLException e) {
            rollbackConnection(conn);
            throw e;
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }

    }
    
    /**
     * Update message status and LogInfo
     * @param messageDataId
     * @param status
     * @param logInfo
     * @throws SQLException
     */
    @Override
    public void updateMessageStatusAndLogInfo(long messageDataId, int status, String logInfo) throws SQLException {
    	// Failures are rolled back and thrown to the caller, and no backup entry is kept; LogInfo
    	// is abbreviated to 128 characters.
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	try {
    		conn = ConnectionPool.getDataSource().getConnection();
    		stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_STATUS_AND_LOGINFO);
    		stmt.setInt(1, status);
    		stmt.setString(2, abbreviateLogInfo(logInfo));
    		stmt.setLong(3, messageDataId);
    		stmt.executeUpdate();
    		if (!conn.getAutoCommit()) {
    			conn.commit();
    		}

    	} catch(SQLException e) {
    		rollbackConnection(conn);
    		throw e;
    	} finally {
    		closeStatement(stmt);
    		closeConnection(conn);
    	}
    }

    /**
     * Never throws: a failed write is logged and stored in _backupStatuses under direction and
     * message id, so the next getStatusOfMessage call retries it and reports this status.
     */
    @Override
	public void updateMessageStatus(long messageDataId, String messageId, int direction, int status) {
    	try {
            updateMessageStatus(messageDataId, status);
    	}
    	catch (Exception e) {
    		synchronized (_backupStatuses) {
    			_backupStatuses.put(String.valueOf(direction).concat(messageId), new BackupObject(messageDataId, status));
    		}
            _log.error("Could not update message status in DB:" + e);
    	}
    }

    /**
     * A null packaging id clears the column; failures are only logged.
     */
    @Override
	public void updatePackagingId(long messageDataId, String packagingId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_PACKAGING_ID);
            if(packagingId == null)
            {
                stmt.setNull(1, Types.VARCHAR);
            }
            else
            {
                stmt.setString(1, packagingId);
            }
            stmt.setLong(2, messageDataId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not update packaging id in DB:" + e);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * Stores the time as epoch milliseconds; failures, including a null time, are only logged.
     */
    @Override
	public void updateMessageTimeStamp(long messageDataId, Date time) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_TIMESTAMP);
            stmt.setLong(1, time.getTime());
            stmt.setLong(2, messageDataId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not update message time in DB:" + e);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * Null when no row exists or the read fails.
     */
    @Override
	public Date getMessageTime(long messageDataId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date result = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_GET_MESSAGE_TIMESTAMP);
            stmt.setLong(1, messageDataId);
            rs = stmt.executeQuery();
            if ( rs.next() )
            {
                result = new Date(rs.getLong(1)) ;
            }
        } catch (Exception e) {
            _log.error("Could not get message time from DB: " + e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Sets the ack flag to 1; signal ids are skipped and failures are only logged.
     */
    @Override
	public void setAckReceived(long messageDataId) {
    	//database ids of signals are below -1000
    	if(messageDataId < -1000) 
    		return;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_ACK);
            stmt.setInt(1, 1);
            stmt.setLong(2, messageDataId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not update message ack received flag in DB: " + e);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * Resets the ack flag to 0; failures are only logged.
     */
    @Override
	public void removeAckReceived(long messageDataId) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_UPDATE_MESSAGE_ACK);
            stmt.setInt(1, 0);
            stmt.setLong(2, messageDataId);
            stmt.executeUpdate();
            if (!conn.getAutoCommit()) {
                conn.commit();
            }

        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not update message ack received flag in DB: " + e);
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    /**
     * sets the status of all messages which were 'in process' to 'failed'
     * @throws DbException
     * @return a list with database ids of all messages which were set to failed
     */
    public List<Long> setInProcessMessagesToFailed() throws DbException {
        // Walks all rows with status 1, sets each to 4 through a separate JDBC update and collects
        // their ids. A failed write does not stop the loop, because updateMessageStatus keeps it
        // as a backup entry.
        Session session = null;
        Transaction trans = null;
        List<Long> interruptedMessages = new ArrayList<>();
        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("status", 1));
            crit.setFetchSize(DEFAULT_FETCH_SIZE); // scroll through the results in batches
            int count = 0;
            ScrollableResults scrollableResults = crit.scroll(ScrollMode.FORWARD_ONLY);
            while(scrollableResults.next()) {
                Message message = (Message)scrollableResults.get(0);
                // The status is written over its own pooled connection, not through this session,
                // so the loaded entities stay unchanged and are only read.
                updateMessageStatus(message.getId(), message.getMessageId(), message.getInbound(), 4);
                interruptedMessages.add(message.getId());
                count++;
                // Every 200 rows the session is flushed and cleared, so loaded entities do not
                // pile up during a long scroll.
                if((count % DEFAULT_FETCH_SIZE) == 0) {
                    session.flush();
                    session.clear();
                }

            }
            trans.commit();
        } catch (Exception e) {
            _log.error("Could not set message status to failed: " + e);
            throw new DbException(13053, "Could not set message status to failed: " + e);
        } finally {
            closeSession(session);
        }
        return interruptedMessages;
    }

    /**
     * Inserts one probe row with the fixed test values to check that the table can be written. The
     * conversation is looked up by a fixed id and may be null, in which case the row has no
     * conversation.
     */
    @Override
	public void dbConsistencyCheck() throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            Conversation conversation = _conversationDAO.getConversationData("CID-1234567890123456789@vendor.example");

            Message message = new Message();
            message.setMessageId(TEST_VALUE_MESSAGE_ID);
            message.setFolder(TEST_VALUE_FOLDER);
            message.setCreationTime(TEST_VALUE_CREATION_TIME);
            message.setInbound(TEST_VALUE_INBOUND);
            message.setConversation(conversation);
            message.setMessageType(TEST_VALUE_MESSAGE_TYPE);
            message.setSchemaVersion(TEST_VALUE_SCHEMA_VERSION);
            message.setSchemaSet(TEST_VALUE_SCHEMA_SET);
            message.setProtocol(TEST_VALUE_PROTOCOL);
            message.setReceiverId(TEST_VALUE_RECEIVER_ID);
            message.setSenderId(TEST_VALUE_SENDER_ID);
            message.setMessageTime(TEST_VALUE_MESSAGE_TIME);
            message.setTestflag(TEST_VALUE_TESTFLAG);
            message.setStatus(TEST_VALUE_STATUS);

            message.setAckReceived(TEST_VALUE_ACK_RECEIVED);
            message.setAdapterId("DBTestAdapter");

            message.setMessengerId(TEST_VALUE_MESSENGER_ID);
            message.setTtl(-1L);
            
            session.save(message);
            trans.commit();

        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13030,
                    "DB Consistency check for table 'MESSAGE' failed. Reason: " + e.toString());
        } finally {
            closeSession(session);
        }
    }

    /**
     * Removes the probe row again; if no row has the test message id, getMessageDataID returns -1
     * and nothing is deleted.
     */
    @Override
	public void dbCleanup() throws DbException {
        long databaseId = getMessageDataID(TEST_VALUE_MESSAGE_ID);
        deleteFromMessage(databaseId);
    }

    /**
     * Deletes the row in its own transaction and, only after the commit, asks the conversation DAO
     * to delete the row's conversation, ignoring any failure there. Returns 1 when a row was
     * deleted and 0 for an unknown id.
     */
    @Override
	public int deleteFromMessage(long messageDataId) throws DbException  {
        int result = 0;

        Session session = null;
        Transaction trans = null;
        try
        {
	        session = createNewSession();
	        trans = session.beginTransaction();
	    
	        Criteria crit = session.createCriteria(Message.class);
	        crit.add(Restrictions.eq("id", Long.valueOf(messageDataId)));
	
	        Message message = (Message)crit.uniqueResult();
	        Conversation conv = null;
	        if(message != null)
	        {
	            conv = message.getConversation();
	            session.delete(message);                
	            result = 1;
	        }
	        trans.commit();
	        // The conversation delete runs after the commit, so its failure cannot undo the
	        // message delete.
	        if(result == 1)
	        {
	            try {
	                _conversationDAO.deleteConversation(conv);
	            }
	            catch (Exception e)
	            {
	                //ignore this
	            }
	        }
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13033,
                    "Could not delete message: " + messageDataId + ": " + e.getMessage());
        } finally {
            closeSession(session);
        }
    
        return result;
    }
    
    /**
     * Same as deleteFromMessage(long), but inside the caller's session: nothing is committed,
     * rolled back or closed here, so the caller owns the transaction.
     */
    @Override
	public int deleteFromMessage(long messageDataId, Session session) throws DbException  {
        int result = 0;
        try
        {        
	        Criteria crit = session.createCriteria(Message.class);
	        crit.add(Restrictions.eq("id", Long.valueOf(messageDataId)));
	
	        Message message = (Message)crit.uniqueResult();
	        Conversation conv = null;
	        if(message != null)
	        {
	            conv = message.getConversation();
	            session.delete(message);                
	            result = 1;
	        }
	        if(result == 1)
	        {
	            try {
	                _conversationDAO.deleteConversation(conv, session);
	            }
	            catch (Exception e)
	            {
	                //ignore this
	            }
	        }
        } catch (Exception e) {
            throw new DbException(13033,
                    "Could not delete message: " + messageDataId + ": " + e.getMessage());
        } 
    
        return result;
    }


    /**
     * Resets every row left at status 1 to status 4 through setInProcessMessagesToFailed and
     * returns their ids.
     */
    @Override
	public List<Long> init() throws DbException {
        _log.info("searching for messages with invalid state");
        List<Long> result = setInProcessMessagesToFailed();
        if (result.size() > 0) {
            _log.info("Found " + result.size() +
                    " messages which are marked as in proccess. Status was set to failed.");
        } else {
            _log.info("No 'in process' messages found.");
        }
        return result;
    }

    /**
     * Reruns the sequence conversion for an already stored message; messages without a sequence
     * number (-1) return at once.
     */
    @Override
	public void updateSequenceInfo(XpMessage xpMessage) throws DbException {
        if(xpMessage.getSequenceNumber() == -1)
        	return;
        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("id", Long.valueOf(xpMessage.getDatabaseId())));

            Message message = (Message) crit.uniqueResult();
            if (message != null) {
                // sequenceConversion changes the loaded entity, so the commit writes the new
                // conversation and sequence number through Hibernate's change tracking. An unknown
                // database id commits nothing, and failures are wrapped without a rollback.
                sequenceConversion(xpMessage, session, message);
            }
            trans.commit();
        } catch (Exception e) {
            throw new DbException(13039,
                    "Could not get Message reference from Database:" + e.getMessage());
        } finally {
            closeSession(session);
        }
        
    }

}
