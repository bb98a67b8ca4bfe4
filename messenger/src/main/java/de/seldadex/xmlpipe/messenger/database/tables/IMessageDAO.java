package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import org.hibernate.Session;

public interface IMessageDAO {

    int SIGNAL_ID_THRESHOLD = -1000;

    int MSTATUS_NONE = -1;
    int MSTATUS_UNKNOWN_MESSAGE = 0;
    int MSTATUS_IN_PROCESS = 1;
    int MSTATUS_IN_TRANSIT = 2;
    int MSTATUS_OK = 3;
    int MSTATUS_FAILED = 4;
    int MSTATUS_ARCHIVED = 5;
    int MSTATUS_TEMPORARY_FAILED = 6;
    /**
     * This lists every status constant in ascending order from -1 to 6. A new status must be added
     * here too, or code that iterates this array will miss it.
     */
    int[] MSTATUSES =                 new int[]{MSTATUS_NONE, MSTATUS_UNKNOWN_MESSAGE, MSTATUS_IN_PROCESS, MSTATUS_IN_TRANSIT, MSTATUS_OK, MSTATUS_FAILED, MSTATUS_ARCHIVED, MSTATUS_TEMPORARY_FAILED};
    /**
     * This holds only the two failure states, 4 and 6. Other statuses, MSTATUS_NONE included, are
     * not counted as failed.
     */
    int[] MSTATUSES_FAILED = new int[]{MSTATUS_FAILED, MSTATUS_TEMPORARY_FAILED};

    /**
     * These are the values for the direction parameters, for example of getMessageInfo,
     * getStatusOfMessage and isSequenceDuplicated.
     */
    int DIRECTION_OUTBOUND = 0;
    int DIRECTION_INBOUND = 1;

    /**
     * -1 marks a missing database object. It shares the number with MSTATUS_NONE but is a long id,
     * not an int status, so the two must not be mixed.
     */
    long NULL_OBJECT_DB_ID = -1;

    /**
     * The value 128 is part of the name, so changing the number means renaming the constant as
     * well.
     */
    int MAX_LOGINFO_SIZE_128 = 128;

    MessageInfo getMessageInfo(long msgId) throws DbException;

    List<MessageInfo> getReferenceMessageInfos(long messageId) throws DbException;

    MessageInfo getMessageInfo(Message msg);


    MessageInfo getMessageInfo(String messageId, int direction) throws DbException;

    /** Gives the predicates of a message query. */
    @FunctionalInterface
    interface MessagePredicates {
        List<Predicate> apply(EntityManager entityManager, CriteriaBuilder cb, Root<Message> root);
    }

    /**
     * criteriaFunction gives the predicates of the query, and actionConsumer then receives each
     * result as a MessageInfo.
     */
    void batchMessagesOperation(MessagePredicates criteriaFunction, Consumer<MessageInfo> actionConsumer) throws DbException;

    String getSenderOfMessage(long id) throws DbException;

    String getAdapterId(long id) throws DbException;

    String getTransferId(long id) throws DbException;

    /**
     * Register XpMessage in database
     *
     * @param msg the message to persist
     */
    void registerMessage(XpMessage msg) throws DbException;

    /**
     * Update or register XpMessage in database.
     *
     * @param msg the XpMessage to be registered/updated
     */
    int registerOrUpdateMessage(XpMessage msg) throws DbException;

    /**
     * Updates the Message in the Persistence layer
     *
     * @param msg the message to persist
     */
    void updateMessage(XpMessage msg) throws DbException;

    long getMessageDataID(String messageId);

    /**
     * This overload narrows the lookup by message status in addition to the message id.
     */
    long getMessageDataID(String messageId, int messageStatus);

    void updateMessageAndStatus(XpMessage msg, int signalId) throws DbException;

    int getStatusOfMessage(String messageId, int direction) throws DbException;

    void updateMessageAdapterId(long id, String owningAdapterName);

    void updateMessageStatus(long messageId, String transferId, int messageStatus, int direction);

    void updateMessageStatusAndLogInfo(long messageId, int status, String info) throws SQLException;

    void updatePackagingId(long msgId, String packagingId);

    void updateSequenceInfo(XpMessage msg) throws DbException;

    void updateMessageTimeStamp(long messageId, Date timeStamp);

    Date getMessageTime(long messageId);

    void setAckReceived(long messageDbId);

    void removeAckReceived(long messageDbId);


    List<Long> init() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    /**
     * Removes a Message from the Database
     *
     * @param msgId The Database object ID of the message
     * @return No of messages deleted
     */
    int deleteFromMessage(long msgId) throws DbException;

    /**
     * The Session overload lets the delete run within a Hibernate session the caller already
     * holds.
     */
    int deleteFromMessage(long id, Session session) throws DbException;

    long getNumberOfPredecessors(long messageId, long sequenceNumber) throws DbException;

    long getSeqOfLastOKMSG(long sequenceId) throws DbException;

    /**
     * Checks whether a certain sequence number does already exist in inbound or outbound connection
     *
     * @param messageId      ID of the referenced message
     * @param sequenceId     Sequence ID
     * @param sequenceNumber Sequence Number
     * @param direction      DIRECTION_INBOUND or DIRECTION_OUTBOUND
     */
    boolean isSequenceDuplicated(long messageId, long sequenceId, long sequenceNumber, int direction) throws DbException;

    boolean hasFirstMSG(long sid, long messageId) throws DbException;

    long getMaxSequence(long agreementId, long partnerId) throws DbException;

    void updateSequenceNumber(long sequenceNumber, long messageId) throws DbException;
}
