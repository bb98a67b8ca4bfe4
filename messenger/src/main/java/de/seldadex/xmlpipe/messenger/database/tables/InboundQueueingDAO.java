/*
 * Keeps an inbound work queue in the INBOUND_QUEUE table, with one row per stored Message, and
 * hands those rows out to messenger instances for each adapter. addToInboundQueue inserts a row as
 * enqueued. The claim methods lock one enqueued row with dialect-specific SQL and then move it to
 * in transfer (push) or to waiting for response (polling), stamping this messenger's id and a
 * time. The reset methods return claimed rows to enqueued with messengerId and nextTransmission
 * cleared to 0, and the delete methods remove rows. Apart from the two methods that take a
 * caller's EntityManager, each method opens its own EntityManager and transaction.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.seldadex.xmlpipe.config.DatabaseType;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

public class InboundQueueingDAO extends BaseDAO {

    /**
     * Values for the ack-sent column. addToInboundQueue writes ACK_SENT on every row it creates,
     * and no query in this class reads the column.
     */
    public static int ACK_SENT = 1;
    public static int ACK_NOT_SENT = 0;

    /**
     * Row lifecycle codes. A claim moves 0 to 1 (push) or 0 to 2 (polling), and the reset methods
     * move rows back from 1 or 2 to 0. Every claim and reset update includes the current status in
     * its WHERE clause, so a row that changed meanwhile is left alone.
     */
    public static final int STATUS_ENQUEUED = 0;
    public static final int STATUS_IN_TRANSFER = 1;
    public static final int STATUS_WAITING_FOR_RESPONSE = 2;

    /**
     * Stored in the messageKind column. In the private claimNextPendingMessage a null kind adds no
     * kind filter, so business messages and signals both qualify.
     */
    public static final int MESSAGE_KIND_BUSINESS = 0;
    public static final int MESSAGE_KIND_SIGNAL = 1;
    /**
     * Used by claimNextPollingMessage when the caller passes a processing timeout of zero or less.
     */
    static final int DEFAULT_POLLING_PROCESSING_TIMEOUT_SECONDS = 60;

    private static final Logger _log = LogManager.getLogger("Messenger.InboundQueueingDAO");
    private final MessengerLog _messengerLog;
    private final MessageDAO _messageDAO;
    private final MessengerConfig _messengerConfig;
    /**
     * Supplies the reference current time in milliseconds. Claims use it to stamp
     * nextTransmission, and resetExpiredPollingMessages compares against it.
     */
    private final ReferenceDateTask referenceDateTask;

    private static final String ERROR_ADD_INBOUND = "Error while adding inbound message to Database: ";
    private static final String ERROR_REMOVE_INBOUND = "Error while removing from inbound message queue: ";
    private static final String ERROR_GET_INBOUND = "Error while getting inbound message queue: ";


    /**
     * Fixed column values that dbConsistencyCheck writes into its probe row.
     */
    static final long TEST_VALUE_TIMESECONDS = 123456789012345678L;
    static final String TEST_VALUE_ADAPTER_ID = "hotfolder-1";
    static final long TEST_VALUE_NEXT_TRANSMISSION = 123456789012345678L;
    static final int TEST_VALUE_MESSENGER_ID = 123;

    public InboundQueueingDAO(HibernateSessionFactory hibernateSessionFactory, MessengerLog messengerLog, MessageDAO messageDAO, MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);
        _messengerLog = messengerLog;
        _messageDAO = messageDAO;
        _messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Builds the queue row from the Message with the same unique id, loaded in the same
     * transaction. A missing message ends in DbException 13006. The new row starts enqueued, with
     * nextTransmission 0 and messengerId 0, which is the same state the reset methods restore. Any
     * RuntimeException, including a failed commit, is rethrown as DbException 13006 with the cause
     * attached.
     */
    public void addToInboundQueue(final InboundQueueMessage inboundQueueMessage) throws DbException {
        try {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();
                final Message message = entityManager.find(Message.class, inboundQueueMessage.getUniqueId());
                if (message == null) {
                    throw new DbException(13006, "Message not found: " + inboundQueueMessage.getUniqueId());
                }
                final InboundQueue iq = new InboundQueue(message);
                iq.setTimeseconds(inboundQueueMessage.getQueuedTimestamp());
                iq.setAdapterId(inboundQueueMessage.getAdapterId());
                iq.setNextTransmission(0L);
                iq.setMessengerId(0);
                iq.setStatus(STATUS_ENQUEUED);
                iq.setPriority(inboundQueueMessage.getPriority());
                iq.setMessageKind(inboundQueueMessage.isSignal() ? MESSAGE_KIND_SIGNAL : MESSAGE_KIND_BUSINESS);
                iq.setAckSent(ACK_SENT);
                entityManager.persist(iq);
                // The open EntityManager is passed so that the message status change commits, or
                // fails, together with the queue insert.
                _messageDAO.updateMessageStatusInSameTransaction(inboundQueueMessage.getUniqueId(), 2, entityManager);
                entityManager.getTransaction().commit();
            }
            // Runs only after the commit succeeds and the EntityManager is closed, so a failed
            // insert is never logged as added.
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_ADD_INBOUND_QUEUE, inboundQueueMessage.getUniqueId(), inboundQueueMessage.getAdapterId());
        } catch (final RuntimeException e) {
            throw new DbException(13006, ERROR_ADD_INBOUND + e.getMessage(), e);
        }
    }

    /**
     * The query does not filter on status or kind. Adapters whose only rows are in transfer or
     * waiting for response are returned too. The result is empty when the table is empty.
     */
    public List<String> getAdaptersWithPendingMessages() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("SELECT DISTINCT adapterId\n" +
                    "FROM InboundQueue\n", String.class)
                    .getResultList();
        } catch (RuntimeException e) {
            throw new DbException(13007, ERROR_GET_INBOUND + e.getMessage(), e);
        }
    }

    /**
     * Passes a null kind, so the next row of either kind is claimed for push transfer.
     */
    public Optional<ClaimedInboundMessage> claimNextPendingMessage(final String adapterId) {
        return claimNextPendingMessage(adapterId, null);
    }

    /**
     * Claims only rows whose kind is MESSAGE_KIND_SIGNAL.
     */
    public Optional<ClaimedInboundMessage> claimNextPendingSignal(final String adapterId) {
        return claimNextPendingMessage(adapterId, MESSAGE_KIND_SIGNAL);
    }

    /**
     * Runs up to five attempts, each in its own transaction on one EntityManager. It locks the
     * best enqueued row, then marks it in transfer with a conditional UPDATE. An attempt succeeds
     * only when that UPDATE changes exactly one row. Every exception is caught, logged and rolled
     * back, so callers see only an empty Optional, whether the queue was empty, the attempts ran
     * out or the database failed.
     */
    private Optional<ClaimedInboundMessage> claimNextPendingMessage(final String adapterId, final Integer messageKind) {
        _log.trace("Getting next pending message for adapterId={}", adapterId);
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
                final int maxAttempts = 5;
                for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                    entityManager.getTransaction().begin();

                    final Optional<ClaimedInboundMessage> claimedMessage;
                    // Oracle takes a separate JDBC path because its query limits rows through the
                    // statement's max-rows setting instead of a LIMIT or TOP clause.
                    if (getDatabaseType() == DatabaseType.ORACLE) {
                        claimedMessage = selectAndLockNextOracleMessage(entityManager, adapterId, messageKind);
                    } else {
                        claimedMessage = selectAndLockNextMessage(entityManager, adapterId, messageKind);
                    }

                    // If no unlocked row qualifies, the method returns at once without retrying.
                    // The rollback ends the transaction before the EntityManager closes.
                    if (claimedMessage.isEmpty()) {
                        entityManager.getTransaction().rollback();
                        _log.debug("No unlocked pending InboundQueue message found for adapterId={}", adapterId);
                        return Optional.empty();
                    }

                    final ClaimedInboundMessage message = claimedMessage.get();
                    // The STATUS = enqueued condition makes the change conditional. If the row was
                    // claimed or changed after the select, the count is 0 and this attempt fails
                    // instead of taking the row twice. NEXT_TRANSMISSION gets the claim time and
                    // MESSENGER_ID gets this messenger's id, which setNextTransmission and
                    // getInTransitMessagesForOwnMessenger later match on.
                    final int updateCount = entityManager
                            .createNativeQuery(
                                    """
                                            UPDATE INBOUND_QUEUE
                                            SET STATUS = %d, NEXT_TRANSMISSION = ?, MESSENGER_ID = ?
                                            WHERE MESSAGE_ID = ? AND STATUS = %d
                                            """
                                            .formatted(STATUS_IN_TRANSFER, STATUS_ENQUEUED)
                            )
                            .setParameter(1, referenceDateTask.getReferenceCurrentTimeMillis())
                            .setParameter(2, _messengerConfig.getMessengerId())
                            .setParameter(3, message.messageId())
                            .executeUpdate();

                    // Committing persists the new status and releases the row lock taken by the
                    // select.
                    if (updateCount == 1) {
                        entityManager.getTransaction().commit();
                        _log.debug("Successfully claimed message with ID={} for processing.", message.messageId());
                        return Optional.of(message);
                    }

                    // The rollback releases the lock before the next attempt selects again. After
                    // the fifth failure the loop ends and the warning below is logged.
                    entityManager.getTransaction().rollback();
                    _log.warn("Locked InboundQueue message {} could not be marked as in transfer; retrying ({}/{})",
                            message.messageId(), attempt, maxAttempts);
                }

                _log.warn("Could not reserve an InboundQueue message for adapterId={} after {} attempts", adapterId, maxAttempts);
            } catch (Exception e) {
                _log.error("Can't select next pending InboundQueue message for adapterId={}", adapterId, e);
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Runs the select on the Hibernate session's own JDBC connection, which stays inside the
     * transaction the caller began. The index hint names IDX_INBOUND_QUEUE when no kind is given
     * and IDX_INBOUND_QUEUE_POLLING when one is. FOR UPDATE SKIP LOCKED passes over rows that
     * other transactions hold, so concurrent claimers lock different rows. Rows are ordered by
     * highest PRIORITY first, then by lowest MESSAGE_ID.
     */
    private Optional<ClaimedInboundMessage> selectAndLockNextOracleMessage(final EntityManager entityManager, final String adapterId, final Integer messageKind) {
        return entityManager.unwrap(Session.class).doReturningWork(connection -> {
            final String pollingIndex = messageKind == null ? "IDX_INBOUND_QUEUE" : "IDX_INBOUND_QUEUE_POLLING";
            final String sql = """
                    SELECT /*+ INDEX(INBOUND_QUEUE %s) */ MESSAGE_ID, TIMESECONDS
                    FROM INBOUND_QUEUE
                    WHERE ADAPTER_ID = ? AND STATUS = %d
                    """
                    .formatted(pollingIndex, STATUS_ENQUEUED)
                    + messageKindPredicate(messageKind)
                    + """
                            ORDER BY PRIORITY DESC, MESSAGE_ID ASC
                            FOR UPDATE SKIP LOCKED
                            """;
            try (var statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
                statement.setString(1, adapterId);
                // Placeholder 2 exists only when messageKindPredicate appended its clause, so it
                // is bound under the same null check.
                if (messageKind != null) {
                    statement.setInt(2, messageKind);
                }
                // The max-rows setting of 1 stands in for a row limit, so at most the first
                // ordered row is read.
                statement.setFetchSize(1);
                statement.setMaxRows(1);

                try (ResultSet resultSet = statement.executeQuery()) {
                    if (!resultSet.next()) {
                        return Optional.empty();
                    }
                    return Optional.of(new ClaimedInboundMessage(
                            resultSet.getLong(1),
                            resultSet.getLong(2)
                    ));
                }
            } catch (SQLException e) {
                // Wrapping as the unchecked PersistenceException lets the SQLException leave the
                // work lambda. The claim method's catch block then logs it and rolls back.
                throw new PersistenceException("Could not lock the next Oracle InboundQueue message", e);
            }
        });
    }

    /**
     * Chooses the lock syntax per database. PostgreSQL and MySQL use LIMIT 1 with FOR UPDATE SKIP
     * LOCKED. MSSQL uses TOP 1 with UPDLOCK and READPAST, which locks the row and reads past rows
     * locked by others. Any other type uses plain FOR UPDATE, so a concurrent claimer waits for a
     * locked row instead of skipping it. The ordering is the same in every branch.
     */
    private Optional<ClaimedInboundMessage> selectAndLockNextMessage(final EntityManager entityManager, final String adapterId, final Integer messageKind) {
        final String selectAndLockSql = switch (getDatabaseType()) {
            case POSTGRESQL, MYSQL -> """
                    SELECT MESSAGE_ID, TIMESECONDS FROM INBOUND_QUEUE
                    WHERE ADAPTER_ID = ? AND STATUS = %d
                    """
                    .formatted(STATUS_ENQUEUED)
                    + messageKindPredicate(messageKind)
                    + """
                            ORDER BY PRIORITY DESC, MESSAGE_ID ASC
                            LIMIT 1
                            FOR UPDATE SKIP LOCKED
                            """;
            case MSSQL -> """
                    SELECT TOP 1 MESSAGE_ID, TIMESECONDS FROM INBOUND_QUEUE WITH (UPDLOCK, READPAST)
                    WHERE ADAPTER_ID = ? AND STATUS = %d
                    """
                    .formatted(STATUS_ENQUEUED)
                    + messageKindPredicate(messageKind)
                    + """
                            ORDER BY PRIORITY DESC, MESSAGE_ID ASC
                            """;
            default -> """
                    SELECT MESSAGE_ID, TIMESECONDS FROM INBOUND_QUEUE
                    WHERE ADAPTER_ID = ? AND STATUS = %d
                    """
                    .formatted(STATUS_ENQUEUED)
                    + messageKindPredicate(messageKind)
                    + """
                            ORDER BY PRIORITY DESC, MESSAGE_ID ASC
                            LIMIT 1
                            FOR UPDATE
                            """;
        };

        final var nativeQuery = entityManager.createNativeQuery(selectAndLockSql);
        nativeQuery.setParameter(1, adapterId);
        if (messageKind != null) {
            nativeQuery.setParameter(2, messageKind);
        }
        // Each row is an Object array of MESSAGE_ID and TIMESECONDS. Casting to Number accepts
        // whichever numeric Java type the driver returns for these columns.
        final List<?> rows = nativeQuery.getResultList();

        if (rows.isEmpty()) {
            return Optional.empty();
        }

        // Only the first row is used. The SQL already limits the result to one row, except in the
        // plain FOR UPDATE branch, which also has LIMIT 1.
        final Object[] row = (Object[]) rows.getFirst();
        return Optional.of(new ClaimedInboundMessage(
                ((Number) row[0]).longValue(),
                ((Number) row[1]).longValue()
        ));
    }

    /**
     * Changes the time only on a row that is in transfer and owned by this messenger. A null
     * argument stores the current reference time. Zero matches is logged as a warning but still
     * committed. The method returns true only when exactly one row changed.
     */
    public boolean setNextTransmission(final long messageId, final Long nextTransmission) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            int updateCount = entityManager.createQuery("""
                            UPDATE InboundQueue
                            SET nextTransmission = :nextTransmission
                            WHERE messageId = :messageId AND status = %d AND messengerId = :messengerId
                            """
                            .formatted(STATUS_IN_TRANSFER))
                    .setParameter("messageId", messageId)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .setParameter("nextTransmission", Objects.nonNull(nextTransmission) ? nextTransmission : referenceDateTask.getReferenceCurrentTimeMillis())
                    .executeUpdate();
            if (updateCount == 0) {
                _log.warn("No InboundQueue message found to update NextTransmission (messageId={} / messengerId={} / status={})",
                    messageId, _messengerConfig.getMessengerId(), STATUS_IN_TRANSFER);
            } else {
                _log.trace("Updated NextTransmission InboundQueue message (messageId={})", messageId);
            }
            entityManager.getTransaction().commit();
            return updateCount == 1;
        }
    }

    /**
     * Releases a polling reservation. The row must be waiting for response and belong to the given
     * adapter. Enqueued or in-transfer rows are not touched, and the result is false for them.
     */
    public boolean resetPollingMessage(final String adapterId, final long messageId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            final int updateCount = entityManager.createQuery("""
                            UPDATE InboundQueue
                            SET nextTransmission = 0, status = %d, messengerId = 0
                            WHERE messageId = :messageId AND adapterId = :adapterId
                              AND status = %d
                            """
                            .formatted(STATUS_ENQUEUED, STATUS_WAITING_FOR_RESPONSE))
                    .setParameter("messageId", messageId)
                    .setParameter("adapterId", adapterId)
                    .executeUpdate();
            entityManager.getTransaction().commit();
            return updateCount == 1;
        }
    }

    /**
     * For polling claims, nextTransmission holds a deadline. A row claimed at 1,000,000 ms with a
     * 60 s timeout has a deadline of 1,060,000, so a call at 1,060,000 or later puts it back to
     * enqueued. Works across all adapters and returns the number of rows reset.
     */
    public int resetExpiredPollingMessages() {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            final int updateCount = entityManager.createQuery("""
                            UPDATE InboundQueue
                            SET nextTransmission = 0, status = %d, messengerId = 0
                            WHERE status = %d AND nextTransmission <= :now
                            """
                            .formatted(STATUS_ENQUEUED, STATUS_WAITING_FOR_RESPONSE))
                    .setParameter("now", referenceDateTask.getReferenceCurrentTimeMillis())
                    .executeUpdate();
            entityManager.getTransaction().commit();
            return updateCount;
        }
    }

    /**
     * Deletes only rows of kind MESSAGE_KIND_BUSINESS.
     */
    public boolean deletePollingMessage(final String adapterId, final long messageId) throws DbException {
        return deletePollingMessage(adapterId, messageId, MESSAGE_KIND_BUSINESS);
    }

    /**
     * Removes the row only while it is waiting for response or still enqueued and its kind
     * matches, so rows in transfer survive. The method returns true only for exactly one deleted
     * row. Any RuntimeException becomes DbException 13007.
     */
    public boolean deletePollingMessage(final String adapterId, final long messageId, final int messageKind) throws DbException {
        try {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();
                var query = entityManager.createQuery("""
                                DELETE InboundQueue iq
                                WHERE iq.messageId = :messageId AND iq.adapterId = :adapterId
                                  AND iq.status IN (%d, %d)
                                  AND iq.messageKind = :messageKind
                                """
                                .formatted(STATUS_WAITING_FOR_RESPONSE, STATUS_ENQUEUED))
                        .setParameter("messageId", messageId)
                        .setParameter("adapterId", adapterId);
                query.setParameter("messageKind", messageKind);
                final int result = query.executeUpdate();
                entityManager.getTransaction().commit();
                return result == 1;
            }
        } catch (final RuntimeException e) {
            throw new DbException(13007, ERROR_REMOVE_INBOUND + e.getMessage(), e);
        }
    }

    /**
     * Lists the ids of rows that this messenger holds in transfer, meaning push claims not yet
     * released.
     */
    public List<Long> getInTransitMessagesForOwnMessenger() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("""
                        SELECT messageId
                        FROM InboundQueue
                        WHERE status = %d AND messengerId = :messengerId
                        """
                        .formatted(STATUS_IN_TRANSFER), Long.class)
                    .setParameter("messengerId", _messengerConfig.getMessengerId())
                    .getResultList();
        }
    }

    /**
     * Same list as above, but for the given messenger ids. Its results can be passed to
     * resetTransmissionState with the same ids.
     */
    public List<Long> getInTransitMessagesForStoppedMessengers(final List<Integer> stoppedMessengerIds) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("""
                                SELECT messageId
                                FROM InboundQueue
                                WHERE status = %d AND messengerId IN :messengerIds
                                """
                                    .formatted(STATUS_IN_TRANSFER), Long.class)
                    .setParameter("messengerIds", stoppedMessengerIds)
                    .getResultList();
        }
    }

    /**
     * Claims a business message for polling. The timeout sets how long the reservation lasts.
     */
    public Optional<ClaimedInboundMessage> claimNextPollingMessage(final String adapterId, final int processingTimeoutSeconds) {
        return claimNextPollingMessage(adapterId, processingTimeoutSeconds, MESSAGE_KIND_BUSINESS);
    }

    /**
     * Claims a signal for polling, with the same timeout handling.
     */
    public Optional<ClaimedInboundMessage> claimNextPollingSignal(final String adapterId, final int processingTimeoutSeconds) {
        return claimNextPollingMessage(adapterId, processingTimeoutSeconds, MESSAGE_KIND_SIGNAL);
    }

    /**
     * Follows the same five-attempt lock-then-update loop as the push claim, with three
     * differences. The kind filter is always applied. The row moves to waiting for response.
     * nextTransmission becomes a deadline instead of the claim time. When attempts run out, no
     * summary warning is logged and the method returns empty. Exceptions are logged, rolled back
     * and turned into an empty result.
     */
    private Optional<ClaimedInboundMessage> claimNextPollingMessage(
            final String adapterId,
            final int processingTimeoutSeconds,
            final int messageKind
    ) {
        _log.trace("Getting next polling message of kind {} for adapterId={}", messageKind, adapterId);
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
                final int maxAttempts = 5;
                for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                    entityManager.getTransaction().begin();
                    final Optional<ClaimedInboundMessage> pendingMessage =
                            getDatabaseType() == DatabaseType.ORACLE
                                    ? selectAndLockNextOracleMessage(entityManager, adapterId, messageKind)
                                    : selectAndLockNextMessage(entityManager, adapterId, messageKind);

                    if (pendingMessage.isEmpty()) {
                        entityManager.getTransaction().rollback();
                        return Optional.empty();
                    }

                    // Reserve the message until the processing timeout has passed.
                    final int effectiveTimeoutSeconds = processingTimeoutSeconds > 0
                            ? processingTimeoutSeconds
                            : DEFAULT_POLLING_PROCESSING_TIMEOUT_SECONDS;
                    // Milliseconds for the deadline. 30 gives 30,000, and 0 or a negative value
                    // falls back to 60 and gives 60,000. The long literal keeps the multiplication
                    // out of int overflow.
                    final long timeout = effectiveTimeoutSeconds * 1000L;
                    final int updateCount = entityManager.createNativeQuery("""
                                            UPDATE INBOUND_QUEUE
                                            SET STATUS = %d, NEXT_TRANSMISSION = ?, MESSENGER_ID = ?
                                            WHERE MESSAGE_ID = ? AND STATUS = %d
                                            """
                                    .formatted(STATUS_WAITING_FOR_RESPONSE, STATUS_ENQUEUED)
                            )
                            .setParameter(1, referenceDateTask.getReferenceCurrentTimeMillis() + timeout)
                            .setParameter(2, _messengerConfig.getMessengerId())
                            .setParameter(3, pendingMessage.get().messageId())
                            .executeUpdate();
                    // Returns the Optional from the select unchanged, holding the row's id and
                    // queued time.
                    if (updateCount == 1) {
                        entityManager.getTransaction().commit();
                        return pendingMessage;
                    }

                    entityManager.getTransaction().rollback();
                    _log.warn("Polling message {} could not be marked as waiting for response; retrying ({}/{})",
                            pendingMessage.get().messageId(), attempt, maxAttempts);
                }
            } catch (Exception e) {
                _log.error("Can't select next polling message for adapterId={}", adapterId, e);
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Appended before ORDER BY in every claim query. It adds the second placeholder, which callers
     * bind only when the kind is non-null, so the two checks must stay in step.
     */
    private static String messageKindPredicate(final Integer messageKind) {
        return messageKind == null ? "" : " AND MESSAGE_KIND = ? ";
    }

    /**
     * Returns the row to enqueued only if it is still in transfer and its owner is one of the
     * expected messengers. An empty collection returns false without querying. Returns true only
     * when exactly one row changed.
     */
    public boolean resetTransmissionState(final long messageId, final Collection<Integer> expectedMessengerIds) {
        if (expectedMessengerIds.isEmpty()) {
            return false;
        }
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            int updateCount = entityManager.createQuery("""
                            UPDATE InboundQueue
                            SET nextTransmission = 0, status = %d, messengerId = 0
                            WHERE messageId = :messageId AND status = %d AND messengerId IN :expectedMessengerIds
                            """
                            .formatted(STATUS_ENQUEUED, STATUS_IN_TRANSFER))
                    .setParameter("messageId", messageId)
                    .setParameter("expectedMessengerIds", expectedMessengerIds)
                    .executeUpdate();
            if (updateCount == 0) {
                _log.warn("No InboundQueue message found to reset (messageId={} / status={} / messengerId in {})",
                        messageId, STATUS_IN_TRANSFER, expectedMessengerIds);
            } else {
                _log.trace("TransmissionState of InboundQueue message (messageId={}) reset", messageId);
            }
            entityManager.getTransaction().commit();
            return updateCount == 1;
        }
    }

    /**
     * Bulk form of resetTransmissionState. It releases every in-transfer row owned by the given
     * messengers and returns the count. An empty collection returns 0 without querying.
     * Waiting-for-response rows are left to the polling reset methods.
     */
    public int resetTransmissionStatesForMessengers(final Collection<Integer> expectedMessengerIds) {
        if (expectedMessengerIds.isEmpty()) {
            return 0;
        }
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            final int updateCount = entityManager.createQuery("""
                            UPDATE InboundQueue
                            SET nextTransmission = 0, status = %d, messengerId = 0
                            WHERE status = %d AND messengerId IN :expectedMessengerIds
                            """
                            .formatted(STATUS_ENQUEUED, STATUS_IN_TRANSFER))
                    .setParameter("expectedMessengerIds", expectedMessengerIds)
                    .executeUpdate();
            entityManager.getTransaction().commit();
            return updateCount;
        }
    }

    /**
     * Releases every push claim this messenger still holds in transfer.
     */
    public int resetTransmissionStatesForOwnMessenger() {
        return resetTransmissionStatesForMessengers(List.of(_messengerConfig.getMessengerId()));
    }

    /**
     * Wraps the EntityManager-taking overload in its own transaction and commits only if that
     * overload returns normally.
     */
    public boolean deleteFromInboundQueue(final long messageDataId) throws DbException {
        try {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();
                final boolean result = deleteFromInboundQueue(messageDataId, entityManager);
                entityManager.getTransaction().commit();
                return result;
            }
        } catch (final RuntimeException e) {
            throw new DbException(13007, ERROR_REMOVE_INBOUND + e.getMessage(), e);
        }
    }

    /**
     * Runs in the caller's transaction and does not commit. Rows are deleted in any status and
     * kind. The result is true when at least one row went, while the other delete methods require
     * exactly one. EntityNotFoundException yields false, and other RuntimeExceptions become
     * DbException 13010.
     */
    public boolean deleteFromInboundQueue(final long messageDataId, final EntityManager entityManager) throws DbException {
        try {
            final int result = entityManager.createQuery("""
                            DELETE InboundQueue iq
                            WHERE iq.messageId = :messageId
                            """)
                    .setParameter("messageId", messageDataId)
                    .executeUpdate();
            return result > 0;
        } catch (final EntityNotFoundException e) {
            return false;
        } catch (final RuntimeException e) {
            throw new DbException(13010, ERROR_REMOVE_INBOUND + e.getMessage(), e);
        }
    }

    /**
     * Checks that the table accepts a full row by persisting and committing a probe row for the
     * given message. Status -1 lies outside the lifecycle codes, so no claim or reset query
     * matches it. Any RuntimeException becomes DbException 13043 with the database's message.
     */
    public void dbConsistencyCheck(Message testMessage) throws DbException {
        try {
            try (EntityManager entityManager = createNewEntityManager()) {
                entityManager.getTransaction().begin();
                final InboundQueue iq = new InboundQueue(testMessage);
                iq.setStatus(-1);
                iq.setPriority(-1);
                iq.setTimeseconds(TEST_VALUE_TIMESECONDS);
                iq.setAdapterId(TEST_VALUE_ADAPTER_ID);
                iq.setNextTransmission(TEST_VALUE_NEXT_TRANSMISSION);
                iq.setMessengerId(TEST_VALUE_MESSENGER_ID);
                entityManager.persist(iq);
                entityManager.getTransaction().commit();
            }
        } catch (RuntimeException e) {
            throw new DbException(13043,
                    "DB Consistency check for table 'INBOUND_QUEUE' failed. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Counts every row of the adapter, whatever its status or kind. The Long from COUNT is
     * narrowed with intValue.
     */
    public int getQueueSize(String adapterId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            int count = entityManager.createQuery("""
                            SELECT COUNT(*)
                            FROM InboundQueue
                            WHERE adapterId = :adapterId
                            """, Long.class)
                    .setParameter("adapterId", adapterId)
                    .getSingleResult()
                    .intValue();
            return count;
        }
    }

    /**
     * Same count, restricted to one message kind.
     */
    public int getQueueSize(String adapterId, int messageKind) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("""
                            SELECT COUNT(*)
                            FROM InboundQueue
                            WHERE adapterId = :adapterId AND messageKind = :messageKind
                            """, Long.class)
                    .setParameter("adapterId", adapterId)
                    .setParameter("messageKind", messageKind)
                    .getSingleResult()
                    .intValue();
        }
    }

    /**
     * Runs in the caller's EntityManager and returns true when any of the ids still has a queue
     * row.
     */
    public boolean containsMessages(Collection<Long> messageDataIds, EntityManager entityManager) {
        return entityManager.createQuery("""
                        SELECT COUNT(*)
                        FROM InboundQueue
                        WHERE messageId in :messageIds
                        """, Long.class)
                .setParameter("messageIds", messageDataIds)
                .getSingleResult()
                .intValue() > 0;
    }

    /**
     * Returns the timeseconds stored at enqueue time. If no row exists, getSingleResult throws.
     * That failure, and any other, is logged and returns 0, so callers cannot tell a missing row
     * from a stored 0.
     */
    public long getQueuedTimestamp(final long messageDbId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("""
                    SELECT timeseconds
                    FROM InboundQueue
                    WHERE messageId = :messageId
                    """, Long.class)
                    .setParameter("messageId", messageDbId)
                    .getSingleResult();
        } catch (Exception e) {
            _log.error("Could not get queued time for InboundQueue message (messageId={}) from DB: {}",
                    messageDbId, e.getMessage());
            return 0L;
        }
    }
}
