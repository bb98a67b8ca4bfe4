/*
 * Keeps the outbound queue table in step with the messenger: it stores entries built from queue
 * messages, streams back this messenger's entries in queue order, updates last transmission time
 * and time to live, deletes entries singly or in bulk, and writes and removes a test row for a
 * consistency check. Three access paths are used: JPA EntityManagers that open and commit their
 * own transaction per call, Hibernate Sessions with explicit rollback and close, and a plain JDBC
 * connection from ConnectionPool for the conversation's sequence flag. The overloads taking an
 * EntityManager run inside the caller's transaction. Failures are rethrown as DbException with
 * numeric codes, except in updateConversationBlocking, which only logs.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.function.Consumer;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class OutboundQueueingDAO extends BaseDAO {
    /** Wert für SequenceBlocked? */
    static int SEQUENCE_BLOCKED = 0x01;

    /**
     * Written by updateConversationBlocking to lift the block; isBlockedBySequence compares only
     * against SEQUENCE_BLOCKED, so any stored value other than 1 reads as not blocked.
     */
    static int SEQUENCE_NOT_BLOCKED = 0x00;

    /** Statement zum Ermitteln des SequenceBlocked Wertes für ein Bestimmtes Conversation **/
    private static final String SQL_GET_SEQUENCE_OUT_BLOCKED = "SELECT SEQUENCE_OUT_BLOCKED FROM CONVERSATION WHERE CONVERSATION_ID=?";

    /**
     * HQL bulk delete of one entry matched on the messageId property through the named parameter
     * messageId.
     */
    private static final String SQL_DELETE_OUTOUND_QUEUE_BY_ID = ("DELETE " + OutboundQueue.class.getName() + " oq WHERE oq." + "messageId"
            + " = :messageId");

    /**
     * Same bulk delete for a whole collection bound to messageIds.
     */
    private static final String SQL_DELETE_OUTOUND_QUEUE_BY_IDS = ("DELETE " + OutboundQueue.class.getName() + " oq WHERE oq." + "messageId"
            + " IN (:messageIds)");

    /** default fetch size */
    private static final int DEFAULT_FETCH_SIZE = 200;

    /** error message. */
    private static final String REFERENCE_NOT_FOUND = "Reference not found";
    private static final String ERROR_RESET_OUTBOUND = "Error while reseting outbound messages in transit: ";
    private static final String ERROR_MARK_OUTBOUND = "Error while marking outbound message for transit: ";
    private static final String ERROR_UPDATE_TTL = "Error while updating time to live of outbound message: ";
    private static final String ERROR_ADD_OUTBOUND = "Error while adding outbound message to Database: ";
    private static final String ERROR_REMOVE_OUTBOUND = "Error while removing from outbound message queue: ";
    private static final String ERROR_GET_OUTBOUND = "Error while getting outbound message queue: ";

    /**
     * Fixed values that dbConsistencyCheck writes into every column of the test row.
     */
    private static final long TEST_VALUE_TIMESECONDS = 12345678901234567L;
    private static final String TEST_VALUE_RECEIVER_URL = "http://test.example:8080/messenger/SoapListener";
    private static final String TEST_VALUE_PACKAGING = "ebXml2.0";
    private static final long TEST_VALUE_TTL = 12345678901234567L;
    private static final int TEST_VALUE_RETRY_INTERVAL = 1234567890;
    private static final int TEST_VALUE_RETRIES = 123;
    private static final int TEST_VALUE_PARALLEL_DELIVERIES = 1234567890;
    private static final int TEST_VALUE_ACK_REQUIRED = 1;
    private static final String TEST_VALUE_SENDER_ID = "local_testpartner1";
    private static final String TEST_VALUE_RECEIVER_ID = "local_testpartner2";
    private static final long TEST_VALUE_LAST_TRANSMISSION = 12345678901234567L;
    private static final int TEST_VALUE_MESSENGER_ID = 123;

    /**
     * Loads the Message inside the same EntityManager that persists the new queue entry.
     */
    private final MessageDAO _messageDAO;
    /**
     * Supplies the messenger id stored with new entries and used to filter loaded ones.
     */
    private final MessengerConfig _messengerConfig;

    public OutboundQueueingDAO(final MessageDAO messageDAO, final MessengerConfig messengerConfig, IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        super(hibernateSessionFactory, folders);
        _messageDAO = messageDAO;
        _messengerConfig = messengerConfig;
    }

    /**
     * Reads all messages of this messenger from the outbound queue database table, ordered by queue time.
     *
     * @param callback receives each outbound queue entry.
     */
    public void loadFromDatabase(final Consumer<OutboundQueue> callback) throws DbException {

        // One EntityManager and transaction cover the whole read, so the result stream stays open
        // while the callback runs for each row.
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            final CriteriaQuery<OutboundQueue> criteriaQuery = cb.createQuery(OutboundQueue.class);
            final Root<OutboundQueue> outboundQeueRoot = criteriaQuery.from(OutboundQueue.class);
            criteriaQuery.select(outboundQeueRoot);

            // Rows of other messengers sharing the table are skipped; with timeseconds 100 and 50
            // for this messenger, the callback gets the entry with 50 first.
            criteriaQuery.where(cb.equal(outboundQeueRoot.get(OutboundQueue.PROPERTY_MESSENGER_ID), _messengerConfig.getMessengerId()));

            criteriaQuery.orderBy(cb.asc(outboundQeueRoot.get(OutboundQueue.PROPERTY_TIMESECONDS)));

            entityManager.createQuery(criteriaQuery)
                    .getResultStream().forEach(dbOutbound -> {
                        // Catching Throwable keeps one failing callback from stopping the stream;
                        // the error is logged and the next row is still delivered.
                        try {
                            callback.accept(dbOutbound);
                        } catch (Throwable e) {
                            _log.error(e.getMessage(), e);
                        }
                        // Runs after the callback even when it threw, so the persistence context
                        // does not keep every streamed entity; later changes to a detached entry
                        // are not tracked by this EntityManager.
                        entityManager.detach(dbOutbound);
                    });

            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            // Query or transaction failures reach the caller as code 13008; callback failures
            // never do, as they are caught above.
            throw new DbException(13008, ERROR_GET_OUTBOUND + e.getMessage(), e);
        }
    }

    /**
     * Adds an outbound message to the database table.
     *
     * @param outboundQueueMessageMessage the outbound message.
     */
    public void addToOutboundQueue(final OutboundQueueMessage outboundQueueMessageMessage) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {

            entityManager.getTransaction().begin();

            // The Message is loaded in this EntityManager so the new entry refers to a managed
            // entity and both take part in the same transaction.
            Message message = _messageDAO.getMessage(entityManager, outboundQueueMessageMessage.getMessageId(), 0);

            // Only the first retry interval of the list is stored; an empty list makes get(0)
            // throw IndexOutOfBoundsException, which becomes DbException 13013 before anything is
            // persisted.
            final int dbInterval = outboundQueueMessageMessage.getRetryIntervals().get(0);

            OutboundQueue oq = new OutboundQueue();
            oq.setMessage(message);
            oq.setMessageId(message.getId());
            oq.setTimeseconds(outboundQueueMessageMessage.getQueuedTimestamp());
            oq.setReceiverUrl(outboundQueueMessageMessage.getDestinationUrl());
            oq.setPackaging(outboundQueueMessageMessage.getMessagePackaging());
            oq.setTimeToLive(outboundQueueMessageMessage.getTimeToLive());
            oq.setRetryInterval(dbInterval);
            oq.setRetries(outboundQueueMessageMessage.getNumberOfRetries());
            // Parallel deliveries are always stored as 5, whatever the queue message holds.
            oq.setParallelDeliveries(5);
            // The boolean is stored as an integer: true gives 1, false gives 0.
            oq.setAckRequired(outboundQueueMessageMessage.isAckRequested() ? 1 : 0);
            oq.setSenderId(outboundQueueMessageMessage.getSenderId());
            oq.setReceiverId(outboundQueueMessageMessage.getReceiverId());
            oq.setLastTransmission(0);
            // Stores the configured id, so loadFromDatabase of this same messenger finds the entry
            // again.
            oq.setMessengerId(_messengerConfig.getMessengerId());

            entityManager.persist(oq);
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            throw new DbException(13013, ERROR_ADD_OUTBOUND + e.getMessage(), e);
        }
    }

    /**
     * Deletes an outbound message from the database table.
     *
     * @param messageDataID the message database id.
     * @return true on success, false otherwise.
     */
    public boolean deleteFromOutboundQueue(final long messageDataID) throws DbException {

        // Wraps the EntityManager overload in its own transaction; when it throws, commit is
        // skipped and try-with-resources still closes the EntityManager.
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            boolean result = this.deleteFromOutboundQueue(messageDataID, entityManager);

            entityManager.getTransaction().commit();

            return result;
        } catch (DbException e) {
            throw e;
        }
    }

    public boolean deleteFromOutboundQueue(final long messageDataId, final EntityManager entityManager) throws DbException {
        try {
            // A bulk delete works on the database directly, so an entity already loaded in this
            // EntityManager is not removed from it. executeUpdate needs an active transaction;
            // without one JPA throws a runtime exception that becomes DbException 13011. A count
            // of 1 returns true, 0 returns false.
            int result = entityManager.createQuery(SQL_DELETE_OUTOUND_QUEUE_BY_ID).setParameter("messageId", messageDataId).executeUpdate();

            return result > 0;

        } catch (EntityNotFoundException ignored) {
            return false;
        } catch (RuntimeException e) {
            throw new DbException(13011, ERROR_REMOVE_OUTBOUND + e.getMessage(), e);
        }

    }

    /**
     * Runs in the caller's transaction and returns the number of deleted rows; query errors are
     * not wrapped and reach the caller as runtime exceptions.
     */
    public int deleteByMessageIds(Collection<Long> messageIds, EntityManager entityManager) throws DbException {

        return entityManager.createQuery(SQL_DELETE_OUTOUND_QUEUE_BY_IDS).setParameter("messageIds", messageIds).executeUpdate();

    }

    /**
     * Sets the last transmission value of an outbound message.
     *
     * @param messageDataID    the message database id.
     * @param lastTransmission the new value for the last transmission.
     */
    public void setLastTransmission(final long messageDataID, final long lastTransmission) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // Looks the entry up by its message id; get returns null when no row has that key.
            final OutboundQueue oq = session.get(OutboundQueue.class, messageDataID);
            if (oq == null) {
                // This exception is thrown inside the try, so the catch below rolls back and
                // rewraps it; callers see code 13017, not 13016.
                throw new DbException(13016, ERROR_MARK_OUTBOUND + REFERENCE_NOT_FOUND);
            }
            oq.setLastTransmission(lastTransmission);
            session.update(oq);
            // The changed field is written to the database at commit.
            trans.commit();
        } catch (final RuntimeException | DbException e) {
            rollbackTransaction(trans);
            // Covers both a missing row and any Hibernate failure; the finally block closes the
            // session either way.
            throw new DbException(13017, ERROR_MARK_OUTBOUND + e.getMessage(), e);
        } finally {
            closeSession(session);
        }
    }

    /**
     * Updates the time to live of an outbound message.
     *
     * @param messageDataID the message database id.
     * @param ttl           the new value for the time to live.
     */
    public void updateTTL(final long messageDataID, final long ttl) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // Same lookup, rollback and rewrap pattern as setLastTransmission, here for the time
            // to live only.
            final OutboundQueue oo = session.get(OutboundQueue.class, messageDataID);
            if (oo == null) {
                throw new DbException(13016, ERROR_UPDATE_TTL + REFERENCE_NOT_FOUND);
            }
            oo.setTimeToLive(ttl);
            session.update(oo);
            trans.commit();
        } catch (final RuntimeException | DbException e) {
            rollbackTransaction(trans);
            throw new DbException(13017, ERROR_UPDATE_TTL + e.getMessage(), e);
        } finally {
            closeSession(session);
        }
    }

    /**
     * Writes one row with fixed test values linked to testMessage, to check that the table accepts
     * a full entry; any failure is reported as code 13042 naming the table.
     */
    public void dbConsistencyCheck(final Message testMessage) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            final OutboundQueue oq = new OutboundQueue();
            oq.setMessage(testMessage);
            oq.setTimeseconds(TEST_VALUE_TIMESECONDS);
            oq.setReceiverUrl(TEST_VALUE_RECEIVER_URL);
            oq.setPackaging(TEST_VALUE_PACKAGING);
            oq.setTimeToLive(TEST_VALUE_TTL);
            oq.setRetryInterval(TEST_VALUE_RETRY_INTERVAL);
            oq.setRetries(TEST_VALUE_RETRIES);
            oq.setParallelDeliveries(TEST_VALUE_PARALLEL_DELIVERIES);
            oq.setAckRequired(TEST_VALUE_ACK_REQUIRED);
            oq.setSenderId(TEST_VALUE_SENDER_ID);
            oq.setReceiverId(TEST_VALUE_RECEIVER_ID);
            oq.setLastTransmission(TEST_VALUE_LAST_TRANSMISSION);
            oq.setMessengerId(TEST_VALUE_MESSENGER_ID);
            entityManager.persist(oq);

            entityManager.getTransaction().commit();

        } catch (final RuntimeException e) {
            throw new DbException(13042, "DB Consistency check for table 'OUTBOUND_QUEUE' failed. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Removes the test row again through the standalone delete, so it runs in its own transaction.
     */
    public void dbCleanup(long testMessageDatabaseId) throws DbException {
        this.deleteFromOutboundQueue(testMessageDatabaseId);
    }

    /**
     * Aktualisiert Conversation
     *
     * @param conversationId {@link String} ConversationId, deren Sequenz-Blockade aufgehoben werden soll
     * @param sequenceNumber Sequenznummer; nur bei 0 wird die Blockade aufgehoben
     **/
    public void updateConversationBlocking(final String conversationId, final long sequenceNumber) {
        // Any non-zero sequence number leaves the conversation untouched and opens no
        // EntityManager.
        if (0 == sequenceNumber) {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Conversation> criteriaQuery = cb.createQuery(Conversation.class);
                final Root<Conversation> conversationRoot = criteriaQuery.from(Conversation.class);

                criteriaQuery.where(cb.equal(conversationRoot.get("conversationId"), conversationId));

                // getSingleResult throws when no conversation or more than one matches this id;
                // the catch below logs that and the flag stays as it was.
                final Conversation conversation = entityManager.createQuery(criteriaQuery).getSingleResult();
                conversation.setSequenceOutboundBlocked(SEQUENCE_NOT_BLOCKED);

                entityManager.persist(conversation);
                entityManager.getTransaction().commit();
            } catch (Exception e) {
                // Errors are logged, not rethrown, so callers cannot tell whether the block was
                // lifted.
                _log.error("could not update conversation [" + conversationId + " / " + sequenceNumber + "]: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Frägt die Datenbank ab, ob für das mit conversationId assoziierte {@link de.seldadex.xmlpipe.messenger.database.hibernate.Conversation} ein
     * {@link de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue} Aufgrund seiner Sequence blockiert ist.
     *
     * @return <code>true</code>, wenn das Conversation aufgrund seiner Sequence (noch) blockiert ist, sonst <code>false</code>
     **/
    public boolean isBlockedBySequence(final String conversationId) throws DbException {
        // Starts as true, so a conversation id with no CONVERSATION row counts as blocked.
        boolean result = true;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Reads the flag through a pooled JDBC connection, independent of any Hibernate
            // session or EntityManager; the finally block closes result set, statement and
            // connection in that order.
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(SQL_GET_SEQUENCE_OUT_BLOCKED);
            stmt.setString(1, conversationId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // A stored 1 gives true, 0 gives false, and any other value such as 2 also gives
                // false.
                result = rs.getInt(1) == SEQUENCE_BLOCKED;
            }
        } catch (final SQLException e) {
            rollbackConnection(conn);
            // Only SQLException is wrapped, with code 13070, after the connection is rolled back.
            throw new DbException(13070, "Could not get SEQUENCE_OUT_BLOCKED: " + e.getMessage(), e);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
            closeConnection(conn);
        }
        return result;
    }
}
