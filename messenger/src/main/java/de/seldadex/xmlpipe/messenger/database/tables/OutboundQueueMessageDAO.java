package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * DAO for the OUTBOUND_QUEUE table, keyed by messageId: getMessage looks rows up by that id. Rows
 * go from ENQUEUED to IN_TRANSFER to FINISHED, and back to ENQUEUED through rescheduleMessage or
 * resetTransmissionState. Every write opens and commits its own transaction unless the caller
 * passes an EntityManager.
 */
public class OutboundQueueMessageDAO extends BaseDAO {

    /**
     * Status values are also hard-coded as 0 and 1 in the query strings of
     * getReceiverWithQueuedMessages, getReceiverWithInTransitMessages and the native SQL in
     * startTransfer, so changing a value here means changing those literals too.
     */
    public static final int STATUS_DB_CHECK = -1;
    public static final int STATUS_ENQUEUED = 0;
    public static final int STATUS_IN_TRANSFER = 1;
    public static final int STATUS_DELAYED = 2;
    public static final int STATUS_FINISHED = 99;

    private final MessengerConfig _messengerConfig;
    private final ReferenceDateTask referenceDateTask;
    private final MessageDAO messageDAO;
    /**
     * Both notifiers stay null until their setters are called, so every use checks nonNull first.
     */
    private Runnable messageEnqueuedNotifier;
    private Function<Long, OutboundQueueMessage> messageFinishedNotifier;

    public OutboundQueueMessageDAO(HibernateSessionFactory hibernateSessionFactory, MessengerConfig messengerConfig,
            ReferenceDateTask referenceDateTask, MessageDAO messageDAO) {
        super(hibernateSessionFactory);
        this._messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.messageDAO = messageDAO;
    }

    public void enqueue(final XpMessage xpMessage) throws DbException {
        enqueue(xpMessage, null, 0);
    }

    public void enqueue(final XpMessage xpMessage, final Long timeToLive, final int priority) throws DbException {
        OutboundQueueMessage outboundQueue = new OutboundQueueMessage();
        outboundQueue.setStatus(STATUS_ENQUEUED);
        outboundQueue.setMessageId(xpMessage.getDatabaseId());
        outboundQueue.setReceiverId(xpMessage.getReceiverLocalId());
        outboundQueue.setPriority(priority);
        outboundQueue.setTimeToLive(toOffsetDateTime(timeToLive));
        outboundQueue.setEnqueueTime(getNow());
        outboundQueue.setMessengerId(xpMessage.getMessengerId());
        enqueue(outboundQueue);
    }

    /**
     * Insert {@code outboundQueue} to OUTBOUND_QUEUE database table and set the queued message status (2) in MESSAGE
     * table for the given messageId.
     *
     * @param outboundQueue
     *         Outbound queue message to persist.
     *
     * @throws DbException
     *         If the persisting operation fails.
     */
    void enqueue(OutboundQueueMessage outboundQueue) throws DbException {
        // A null or negative messageId is rejected before any database access.
        if (nonNull(outboundQueue.getMessageId()) && outboundQueue.getMessageId() >= 0) {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();

                // Insert message into queue
                entityManager.merge(outboundQueue);

                // Update message information
                messageDAO.updateMessageStatusInSameTransaction(
                        outboundQueue.getMessageId(), 2, entityManager
                );

                entityManager.getTransaction().commit();
                // The notifier runs only after commit, so listeners see the new row. If it throws,
                // the exception is still reported as DbException 13013 even though the row is
                // already committed.
                if (nonNull(messageEnqueuedNotifier)) {
                    messageEnqueuedNotifier.run();
                }
            } catch (RuntimeException e) {
                throw new DbException(
                        13013,
                        "Can't enqueue OutboundMessage (" + outboundQueue.getMessageId() + "): " + e.getMessage(),
                        e
                );
            }
        } else {
            throw new DbException(
                    13013,
                    "Can't enqueue OutboundMessage for receiver '" + outboundQueue.getReceiverId()
                            + "' without messageId (" + outboundQueue.getMessageId() + ")"
            );
        }
    }

    /**
     * Set a new timeToLive for a specific Message in Outbound Queue.
     *
     * @param timeToLive
     *         time to live as epoch milliseconds.
     *
     * @throws DbException
     *         If the update operation fails.
     */
    public void setTimeToLive(final long messageDatabaseId, final long timeToLive) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {

            entityManager.getTransaction().begin();

            // Set new Time to live to the message with id messageDatabaseId in the outbound queue
            int result = entityManager.createQuery("UPDATE OutboundQueueMessage\n" +
                            "SET timeToLive = :timeToLive\n" +
                            "WHERE messageId = :messageId\n")
                    .setParameter("timeToLive", toOffsetDateTime(timeToLive))
                    .setParameter("messageId", messageDatabaseId)
                    .executeUpdate();

            // More than one updated row is rolled back as well as zero. The IllegalStateException
            // is caught below and rethrown as DbException -1 without the cause.
            if (result != 1) {
                entityManager.getTransaction().rollback();
                throw new IllegalStateException(
                        "Message with id " + messageDatabaseId + " does not exist in the outbound queue.");
            } else {
                entityManager.getTransaction().commit();
            }

        } catch (RuntimeException e) {
            throw new DbException(
                    -1,
                    "Could not set timeToLive for OutboundMessage (" + messageDatabaseId + "): " + e.getMessage()
            );
        }
    }

    /**
     * Select all receivers with enqueued messages. An enqueued message is a message having the status {@code 0}.
     *
     * @return a list of distinct receiver names with enqueued messages.
     *
     * @throws DbException If the select operation fails.
     */
    public List<String> getReceiverWithQueuedMessages() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            // Returns receivers with ENQUEUED rows, except partners inside an active maintenance
            // interval (both bounds inclusive). It also returns receivers with IN_TRANSFER rows
            // owned by this messenger, even during maintenance.
            List<String> results = entityManager.createQuery(
                    "SELECT DISTINCT receiverId\n" +
                            "FROM OutboundQueueMessage\n" +
                            "WHERE (status = 0 AND receiverId NOT IN (SELECT partnerId"
                            + " FROM RemoteMaintenanceInterval"
                            + " WHERE startTime <= :timestamp AND :timestamp <= endTime)\n" +
                            "       OR (status = 1 AND messengerId = :messengerId))\n", String.class)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .setParameter("timestamp", referenceDateTask.getReferenceDate().getTime())
                    .getResultList();
            return results;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select receivers with pending messages: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Select all receivers with messages in transit for the current messenger.
     *
     * @return a list of distinct receiver names with messages in transit.
     *
     * @throws DbException If the select operation fails.
     */
    public List<String> getReceiverWithInTransitMessages() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            List<String> results = entityManager.createQuery(
                    "SELECT DISTINCT receiverId\n" +
                            "FROM OutboundQueueMessage\n" +
                            "WHERE status = 1 " +
                            "AND messengerId = :messengerId\n", String.class)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .getResultList();
            return results;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select receivers with pending messages: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Select all OutboundQueueMessage messages of current messengerId in transfer.
     *
     * @return a list of messages in transfer.
     *
     * @throws DbException If the select operation fails.
     */
    public List<OutboundQueueMessage> getOwnMessagesInTransfer() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            List<OutboundQueueMessage> messages =
                    entityManager.createQuery("FROM OutboundQueueMessage\n" +
                                    "WHERE status = :status " +
                                    "AND messengerId = :messengerId\n",
                            OutboundQueueMessage.class)
                            .setParameter("status", STATUS_IN_TRANSFER)
                            .setParameter("messengerId", _messengerConfig.getMessengerId())
                            .getResultList();
            return messages;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select messages with status 'IN TRANSFER' of messenger " + _messengerConfig.getMessengerId()
                            + ": " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Selects the message with the given messageId.
     *
     * @param messageId Message id to select.
     *
     * @return the selected message
     *
     * @throws DbException If any database error occurs.
     */
    public OutboundQueueMessage getMessage(final long messageId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            // find returns null when no row has this id.
            return entityManager.find(OutboundQueueMessage.class, messageId);
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select OutboundMessage " + messageId + ": " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Select the message with the given messageId with status {@code IN TRANSFER}.
     *
     * @param messageId Message id to select.
     *
     * @return the selected message
     *
     * @throws DbException If any database error occurs.
     */
    public OutboundQueueMessage getMessageInTransfer(final long messageId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            OutboundQueueMessage msg = entityManager.createQuery(
                            "FROM OutboundQueueMessage\n" +
                                    "WHERE messageId = :messageId " +
                                    "AND status = :status " +
                                    "AND messengerId = :messengerId\n",
                            OutboundQueueMessage.class)
                    .setParameter("messageId", messageId)
                    .setParameter("status", STATUS_IN_TRANSFER)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .getSingleResult();
            return msg;
        } catch (NoResultException ignore) {
            return null;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select OutboundMessage " + messageId + " with status IN TRANSFER: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Provides the limited ordered list of IDs of all enqueued OutboundMessages.
     *
     * @return ordered list of enqueued OutboundMessages.
     *
     * @throws DbException If any database error occurs.
     */
    public List<Long> selectNextMessageIds(final String receiverId, final int messageCount) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            // Highest priority first, then lowest messageId within a priority. For example,
            // (priority 5, id 9), (0, 3), (5, 4) yields 4, 9, 3. A negative messageCount makes
            // setMaxResults throw, which is reported as DbException 13008.
            List<Long> resultList = entityManager.createQuery(
                            "SELECT messageId\n" +
                                    "FROM OutboundQueueMessage\n" +
                                    "WHERE status = :status AND " +
                                    "receiverId = :receiverId\n" +
                                    "ORDER BY priority DESC, messageId ASC\n",
                            Long.class)
                    .setParameter("status", STATUS_ENQUEUED)
                    .setParameter("receiverId", receiverId)
                    .setMaxResults(messageCount)
                    .getResultList();
            return resultList;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select next messageIds of receiver " + receiverId + ": " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Set Message by {@code messageID} into status 'IN_TRANSFER'.
     *
     * @param messageId
     *         ID of the message, that has to be set 'IN_TRANSFER'.
     *
     * @return {@code true} if the message was successfully set into "in transfer" state, else false
     *
     * @throws DbException
     *         on error
     */
    public boolean startTransfer(final long messageId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            String selectAndLockSql;
            switch (getDatabaseType()) {
                // SKIP LOCKED makes a row that another transaction has already locked look absent
                // instead of blocking. The caller then gets false at once, and only one messenger
                // can claim a given message.
                case ORACLE, POSTGRESQL, MYSQL:
                    // Row-level locking with automatic handling of already locked rows
                    selectAndLockSql = "SELECT MESSAGE_ID\n" +
                            "FROM OUTBOUND_QUEUE\n" +
                            "WHERE MESSAGE_ID = ? AND STATUS = 0\n" +
                            "FOR UPDATE SKIP LOCKED\n";
                    break;
                // UPDLOCK with READPAST gives the same claim-or-skip behaviour on SQL Server.
                case MSSQL:
                    // Row-level locking with automatic handling of already locked rows
                    selectAndLockSql = "SELECT MESSAGE_ID\n" +
                            "FROM OUTBOUND_QUEUE WITH (UPDLOCK, READPAST)\n" +
                            "WHERE MESSAGE_ID = ? AND STATUS = 0\n";
                    break;
                // Databases not listed get a plain FOR UPDATE, which waits for a competing lock
                // instead of skipping it. Once that lock is released, the status check in the
                // UPDATE below returns false for the loser.
                default:
                    selectAndLockSql = "SELECT MESSAGE_ID\n" +
                            "FROM OUTBOUND_QUEUE\n" +
                            "WHERE MESSAGE_ID = ? AND STATUS = 0\n" +
                            "FOR UPDATE\n";
            }

            List<Long> messageIds = entityManager.createNativeQuery(selectAndLockSql, Long.class)
                    .setParameter(1, messageId)
                    .getResultList();
            // An empty result means the row is locked elsewhere, is no longer ENQUEUED, or does
            // not exist; all three are reported as false.
            if (messageIds.isEmpty() || messageIds.getFirst() == null) {
                entityManager.getTransaction().rollback();
                _log.debug("The queued outbound message '{}' is already in transit.", messageId);
                return false;
            }

            // Then mark the locked message as in transfer
            int updateCount = entityManager.createQuery(
                            "UPDATE OutboundQueueMessage\n" +
                                    "SET status = :inTransferStatus, lastTransmission = :now, messengerId = " +
                                    ":messengerId\n" +
                                    "WHERE messageId = :messageId AND status = :enqueuedStatus\n")
                    .setParameter("inTransferStatus", STATUS_IN_TRANSFER)
                    .setParameter("now", getNow())
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .setParameter("messageId", messageId)
                    .setParameter("enqueuedStatus", STATUS_ENQUEUED)
                    .executeUpdate();

            if (updateCount == 0) {
                entityManager.getTransaction().rollback();
                _log.debug("Message '{}' already in transfer.", messageId);
                return false;
            }

            entityManager.getTransaction().commit();
            return true;
        } catch (RuntimeException e) {
            throw new DbException(
                    13003,
                    "Can't start transfer for message: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * All queue timestamps come from the reference date task, not the system clock.
     */
    private OffsetDateTime getNow() {
        return referenceDateTask.getReferenceOffsetDateTime();
    }

    /**
     * Convert a Long value of an epoch milliseconds to OffsetDateTime object with time zone UTC.
     *
     * @param millis
     *         The epoch milliseconds.
     *
     * @return An OffsetDateTime object with UTC time zone or {@code null} if milli parameter is null.
     */
    static OffsetDateTime toOffsetDateTime(final Long millis) {
        // Example: 1500 becomes 1.5 seconds after the epoch at offset +00:00. null gives null,
        // which leaves timeToLive unset.
        return isNull(millis) ? null : OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    /**
     * Changes the status of a message to "FINISHED". Method returns {@code true} if exactly one row is updated, which
     * is the expected behavior for a unique ID update. Otherwise, it returns {@code false}.
     *
     * @param messageId
     *         DatabaseId of the message being marked as finished.
     *
     * @return {@code true} if message was successfully finished.
     *
     * @throws DbException
     *         Cannot access database or message was not updated in database.
     */
    public boolean finishMessage(final long messageId) throws DbException {
        return finishMessage(messageId, true);
    }

    /**
     * Changes the status of a message to "FINISHED". Method returns {@code true} if exactly one row is updated, which
     * is the expected behavior for a unique ID update. Otherwise, it returns {@code false}. <b>No notify is send!</b>
     *
     * @param messageId
     *         DatabaseId of the message being marked as finished.
     *
     * @return {@code true} if message was successfully finished.
     *
     * @throws DbException
     *         Cannot access database or message was not updated in database.
     */
    public boolean finishMessageWithoutNotify(final long messageId) throws DbException {
        return finishMessage(messageId, false);
    }

    private boolean finishMessage(final long messageId, boolean withNotify) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            boolean finished = finishMessage(messageId, entityManager, withNotify);

            entityManager.getTransaction().commit();
            return finished;
        } catch (RuntimeException e) {
            throw new DbException(
                    13011,
                    "Can't finish OutboundMessage (" + messageId + "): " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * When a finished-notifier is set, it is applied here before the update to capture the
     * message, and again inside finishMessage after a successful update, so it runs twice. The row
     * is returned even if no row was updated. Without a notifier result, the row is re-read and
     * then has status FINISHED.
     */
    public OutboundQueueMessage finishMessageWithResult(final long messageId) throws DbException {
        OutboundQueueMessage msg = null;
        if (nonNull(messageFinishedNotifier)) {
            msg = messageFinishedNotifier.apply(messageId);
        }
        finishMessage(messageId);
        if (isNull(msg)) {
            msg = getMessage(messageId);
        }
        return msg;
    }

    /**
     * Changes the status of a message to "FINISHED". Method returns {@code true} if exactly one row is updated, which
     * is the expected behavior for a unique ID update. Otherwise, it returns {@code false}.
     *
     * @param messageId
     *         DatabaseId of the message being marked as finished.
     * @param entityManager
     *         EntityManager in which this operation is executed
     *
     * @return {@code true} if message was successfully finished.
     */
    public boolean finishMessage(final long messageId, final EntityManager entityManager) throws DbException {
        return finishMessage(messageId, entityManager, true);
    }

    private boolean finishMessage(final long messageId, final EntityManager entityManager, final boolean withNotify)
            throws DbException {
        // Sets FINISHED whatever the current status is. Only an exact single-row update counts as
        // finished and triggers the notifier.
        boolean finished = 1 == entityManager.createQuery(
                        "UPDATE OutboundQueueMessage\n" +
                                "SET status = :status\n" +
                                "WHERE messageId = :messageId\n")
                .setParameter("status", STATUS_FINISHED)
                .setParameter("messageId", messageId)
                .executeUpdate();

        if (finished && withNotify && nonNull(messageFinishedNotifier)) {
            messageFinishedNotifier.apply(messageId);
        }
        return finished;
    }

    /**
     * The caller owns the transaction, so the notifier fires before the change is committed. It
     * fires for every id passed in, whether or not a row was updated.
     */
    public int finishMessages(final Collection<Long> messageIds, final EntityManager entityManager) {
        int finished = entityManager.createQuery(
                        "UPDATE OutboundQueueMessage\n" +
                                "SET status = :status\n" +
                                "WHERE messageId IN :messageIds\n")
                .setParameter("status", STATUS_FINISHED)
                .setParameter("messageIds", messageIds)
                .executeUpdate();
        if (nonNull(messageFinishedNotifier)) {
            messageIds.forEach(messageId -> messageFinishedNotifier.apply(messageId));
        }
        return finished;
    }

    /**
     * Deletes all finished messages of the current messengerId in an OutboundQueueMessage objects.
     *
     * @return Number of deleted messages.
     *
     * @throws DbException
     *         Cannot access database or message was not updated in database.
     */
    public int deleteFinishMessages() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            // Only this messenger's finished rows are removed; FINISHED rows of other messengers
            // stay in place.
            int deleteCount = entityManager.createQuery(
                            "DELETE OutboundQueueMessage\n" +
                                    "WHERE status = :status AND messengerId = :messengerId\n")
                    .setParameter("status", STATUS_FINISHED)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .executeUpdate();

            entityManager.getTransaction().commit();
            return deleteCount;
        } catch (RuntimeException e) {
            throw new DbException(
                    13011,
                    "Can't delete FINISHED OutboundMessage: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Deletes the OutboundQueueMessage object from the database for the given message.
     *
     * @param messageId
     *         DatabaseId of the message being deleted.
     *
     * @return {@code true} if message was successfully deleted.
     *
     * @throws DbException
     *         Object was not deleted from database.
     */
    public boolean deleteMessage(final long messageId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            int deleteCount = entityManager.createQuery(
                            "DELETE OutboundQueueMessage\n" +
                                    "WHERE messageId = :messageId\n")
                    .setParameter("messageId", messageId)
                    .executeUpdate();

            entityManager.getTransaction().commit();
            // The notifier fires even when no row was deleted.
            if (nonNull(messageFinishedNotifier)) {
                messageFinishedNotifier.apply(messageId);
            }
            return deleteCount == 1;
        } catch (RuntimeException e) {
            throw new DbException(
                    13011,
                    "Can't delete OutboundMessage (" + messageId + "): " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Sets the message for the given messageId in the OutboundQueueMessage object to status "ENQUEUED" and removes its
     * timeToLive.
     *
     * @param messageId
     *         DatabaseId of the message being rescheduled.
     *
     * @return {@code true} if message was successfully rescheduled.
     *
     * @throws DbException
     *         Cannot access database or message was not updated in database.
     */
    public boolean rescheduleMessage(final long messageId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            // Any status other than FINISHED, including IN_TRANSFER and DB_CHECK, goes back to
            // ENQUEUED. Unlike resetTransmissionState, messengerId and lastTransmission are kept.
            int rescheduleCount = entityManager.createQuery(
                            "UPDATE OutboundQueueMessage\n" +
                                    "SET status = :enqueuedStatus, timeToLive = null\n" +
                                    "WHERE messageId = :messageId AND status != :finishedStatus\n")
                    .setParameter("enqueuedStatus", STATUS_ENQUEUED)
                    .setParameter("messageId", messageId)
                    .setParameter("finishedStatus", STATUS_FINISHED)
                    .executeUpdate();

            entityManager.getTransaction().commit();
            // Listeners are woken only when exactly one row changed, and only after commit.
            if (rescheduleCount == 1 && nonNull(messageEnqueuedNotifier)) {
                messageEnqueuedNotifier.run();
            }
            return rescheduleCount == 1;
        } catch (RuntimeException e) {
            throw new DbException(13017,
                    "Can't reschedule OutboundMessage (" + messageId + "): " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Returns the current Queue size.
     *
     * @return Queue size.
     */
    public int getQueueSize() {
        try (EntityManager entityManager = createNewEntityManager()) {
            // Counts rows of every messenger and every status except FINISHED, including DB_CHECK
            // rows. A count above Integer.MAX_VALUE is truncated by intValue. Database errors are
            // not wrapped in DbException.
            int result = entityManager.createQuery(
                            "SELECT COUNT(*)\n" +
                                    "FROM OutboundQueueMessage\n" +
                                    "WHERE status != :status\n", Long.class)
                    .setParameter("status", STATUS_FINISHED)
                    .getSingleResult()
                    .intValue();
            return result;
        }
    }

    /**
     * Enqueue a new OutboundQueueMessage element with status STATUS_DB_CHECK for dbCheck of table OUTBOUND_QUEUE.
     *
     * @param testMessage
     *         a dummy message object
     *
     * @throws DbException
     *         Cannot access database, message can't be persisted
     */
    public void dbConsistencyCheck(Message testMessage) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            OutboundQueueMessage outboundQueue = new OutboundQueueMessage();
            // Status -1 keeps this row out of the receiver and in-transfer queries, which select
            // only statuses 0 and 1.
            outboundQueue.setStatus(STATUS_DB_CHECK);
            outboundQueue.setMessageId(testMessage.getId());
            outboundQueue.setReceiverId(testMessage.getReceiverId());
            outboundQueue.setPriority(-1);
            outboundQueue.setEnqueueTime(getNow());

            // persist, unlike merge in enqueue, makes an existing row with the same messageId fail
            // the check with DbException 13042.
            entityManager.persist(outboundQueue);

            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            throw new DbException(
                    13042,
                    "DB Consistency check for table 'OUTBOUND_QUEUE' failed. Reason: " + e.getMessage(),
                    e
            );
        }
    }

    public void setMessageEnqueuedNotifier(Runnable messageEnqueuedNotifier) {
        this.messageEnqueuedNotifier = messageEnqueuedNotifier;
    }

    public void setMessageFinishedNotifier(Function<Long, OutboundQueueMessage> messageFinishedNotifier) {
        this.messageFinishedNotifier = messageFinishedNotifier;
    }

    public boolean containsMessages(final Collection<Long> messageDataIds, final EntityManager entityManager) {
        return entityManager.createQuery("SELECT COUNT(*)\n" +
                                "FROM OutboundQueueMessage\n" +
                                "WHERE messageId IN :messageIds\n",
                        Long.class)
                .setParameter("messageIds", messageDataIds)
                .getSingleResult()
                .intValue() > 0;
    }

    /**
     * A null timeToLive counts as expired. Only IN_TRANSFER rows of the listed messengers are
     * returned.
     */
    public List<OutboundQueueMessage> getExpiredMessages(final List<Integer> stoppedMessengerIds) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            List<OutboundQueueMessage> messages =
                    entityManager
                            .createQuery("FROM OutboundQueueMessage\n" +
                                            "WHERE status = :status AND " +
                                            "(timeToLive <= :now OR timeToLive IS NULL) AND " +
                                            "messengerId IN :messengerIds\n",
                                    OutboundQueueMessage.class)
                            .setParameter("status", STATUS_IN_TRANSFER)
                            .setParameter("now", referenceDateTask.getReferenceOffsetDateTime())
                            .setParameter("messengerIds", stoppedMessengerIds)
                            .getResultList();
            return messages;
        } catch (RuntimeException e) {
            throw new DbException(
                    13008,
                    "Can't select expired messages: " + e.getMessage(),
                    e
            );
        }
    }

    /**
     * Sets transmission state for a syncing message back to its original state to be able to process/send it
     * again.
     * Method resets the messenger id, last transmission and timeToLive for the given message if messageId and status
     * IN_TRANSFER match.
     *
     * @param messageId
     *         ID of the outbound queue message.
     *
     * @return {@code true} if the processing state was reset successfully.
     */
    public boolean resetTransmissionState(long messageId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            // Only IN_TRANSFER rows are reset. Clearing messengerId frees the row for any
            // messenger, and startTransfer sets it again when the row is claimed. Database errors
            // are not wrapped in DbException.
            int updateCount = entityManager.createQuery(
                            "UPDATE OutboundQueueMessage\n" +
                                    "SET status = :enqueuedStatus, timeToLive = null, lastTransmission = null, " +
                                    "messengerId = null\n" +
                                    "WHERE messageId = :messageId AND status = :inTransferStatus\n")
                    .setParameter("enqueuedStatus", STATUS_ENQUEUED)
                    .setParameter("messageId", messageId)
                    .setParameter("inTransferStatus", STATUS_IN_TRANSFER)
                    .executeUpdate();

            if (updateCount == 0) {
                _log.warn("No OutboundQueue message found to reset (messageId={} / status=1)", messageId);
            } else {
                _log.trace("TransmissionState of InboundQueue message (messageId={}) reset", messageId);
            }

            entityManager.getTransaction().commit();
            // Zero updated rows is logged and committed without changes, and false is returned.
            return updateCount == 1;
        }
    }
}
