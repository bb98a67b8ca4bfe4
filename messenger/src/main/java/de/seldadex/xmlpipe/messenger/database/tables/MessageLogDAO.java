/*
 * Writes and deletes the processing log kept per message. New entries go in over a plain JDBC
 * connection from ConnectionPool, while the deletes and the consistency check use JPA
 * EntityManagers. Both paths take row ids from getNextId, which combines a counter shared by every
 * instance with the messenger id when clustering is on. init reads the size of the additional-text
 * column from database metadata so that log2db can shorten descriptions to fit. dbConsistencyCheck
 * writes a fixed test entry and dbCleanup deletes entries by the test message's database id.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

public class MessageLogDAO extends BaseDAO {

    /**
     * Native SQL with five positional values; writeLog2db binds id, timestamp, message database
     * id, message code and text in that order, which relies on the table's column order.
     */
    private static final String SQL_INSERT_LOG = "INSERT INTO " + MessageLogDAO.TABLE_MESSAGE_LOG + " VALUES (?,?,?,?,?)";
    private static final String SQL_DELETE_MESSAGE_LOG_BY_MESSAGE_ID = "DELETE " + MessageLog.class.getName() + " ml " +
            "WHERE ml.messageID=:messageId";
    private static final String SQL_DELETE_MESSAGE_LOG_BY_MESSAGE_IDS = "DELETE " + MessageLog.class.getName() + " ml " +
            "WHERE ml.messageID in (:messageIds)";
    /**
     * These names also drive the metadata lookup that sizes log texts.
     */
    private static final String TABLE_MESSAGE_LOG = "MESSAGE_LOG";
    private static final String TABLE_MESSAGE_LOG_ADDITIONAL_TEXT = "ADDITIONAL_TEXT";
    public static final long TEST_VALUE_TIMESTAMP = 12345678901234567L;
    public static final int TEST_VALUE_TEXT_ID = 1234567890;
    public static final String TEST_VALUE_ADDITIONAL_TEXT = "One Test Log Entry";
    /**
     * Shared by all instances in the JVM, seeded with the current time in milliseconds at class
     * load and incremented before each use; ids stay above the previous run's as long as that run
     * drew fewer ids than milliseconds passed before the restart.
     */
    public static final AtomicLong _id = new AtomicLong(System.currentTimeMillis());

    /**
     * Longest description log2db keeps; 128 unless init reads the real column size.
     */
    private int _maxLogString = 128;

    private final ReferenceDateTask referenceDateTask;
    private final MessengerConfig _messengerConfig;

    public MessageLogDAO(
            final HibernateSessionFactory hibernateSessionFactory,
            final ReferenceDateTask referenceDateTask,
            final MessengerConfig messengerConfig) {
        super(hibernateSessionFactory);

        this.referenceDateTask = referenceDateTask;
        _messengerConfig = messengerConfig;
    }

    /**
     * Called by the container after construction; a SQLException from the metadata lookup
     * propagates and fails initialisation.
     */
    @PostConstruct
    public void init() throws SQLException {
        updateMaxLogString();
    }

    /**
     * Tries three lookups in turn and keeps the first COLUMN_SIZE found: upper-case names with no
     * catalog or schema filter, then "%" for catalog and schema, then lower-case names for
     * databases that store identifiers that way; if all three are empty the default stays and a
     * warning is logged.
     */
    private void updateMaxLogString() throws SQLException {
        Connection conn = null;
        ResultSet logTable = null;
        try {
            conn = ConnectionPool.getDataSource().getConnection();
            DatabaseMetaData dbmd = conn.getMetaData();
            logTable = dbmd.getColumns(null, null, TABLE_MESSAGE_LOG, TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);
            if (logTable.next()) {
                _maxLogString = logTable.getInt("COLUMN_SIZE");
                _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be {} chars", _maxLogString);
            } else {

                // Each earlier result set is closed before the variable is reassigned, because the
                // finally block closes only the last one.
                closeResultSet(logTable);
                logTable = dbmd.getColumns("%", "%", TABLE_MESSAGE_LOG, TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);
                if (logTable.next()) {
                    _maxLogString = logTable.getInt("COLUMN_SIZE");
                    _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be {} chars", _maxLogString);
                } else {

                    closeResultSet(logTable);
                    logTable = dbmd.getColumns(null, null, TABLE_MESSAGE_LOG.toLowerCase(), TABLE_MESSAGE_LOG_ADDITIONAL_TEXT.toLowerCase());
                    if (logTable.next()) {
                        _maxLogString = logTable.getInt("COLUMN_SIZE");
                        _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be {} chars", _maxLogString);
                    } else {
                        _log.warn("Database did not report the size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table, so we use the default of {} chars", _maxLogString);
                    }
                }
            }
        } finally {
            closeResultSet(logTable);
            closeConnection(conn);
        }
    }

    /*
     *   throws an exception on any insert problem
     */
    public void dbConsistencyCheck(Message testMessage) throws DbException {
        // Persists one entry with the fixed test values against the test message and commits; a
        // runtime failure is turned into a DbException that carries only the exception's text.
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            MessageLog messageLog = new MessageLog();
            messageLog.setId(getNextId());
            messageLog.setTimestamp(TEST_VALUE_TIMESTAMP);
            messageLog.setMessageID(testMessage.getId());
            messageLog.setAdditionalText(TEST_VALUE_ADDITIONAL_TEXT);
            messageLog.setLogMessageID(TEST_VALUE_TEXT_ID);

            entityManager.persist(messageLog);
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            throw new DbException(13031, "DB Consistency check for table '" + MessageLogDAO.TABLE_MESSAGE_LOG + "' failed. Reason: " + e.toString());
        }
    }

    /**
     * Shortens the description first: with a limit of 128, a text of 200 characters keeps
     * characters 0 to 127. The entry is then stamped with the reference task's time, and failures
     * are only logged, so callers never see a failed log write.
     */
    public void log2db(final int messageCode, final long messageDataID, String description) {
        if (description != null && description.length() > _maxLogString) {
            _log.info("description for log entry is longer than {} chars. it is shortend to fit into the database", _maxLogString);
            description = description.substring(0, _maxLogString);
        }

        try {
            writeLog2db(messageCode, messageDataID, referenceDateTask.getReferenceCurrentTimeMillis(), description);
        } catch (DbException e) {
            _log.error("Could not insert process log data to database: " + e.toString());
            _log.error("message database id:" + messageDataID + " code:" + messageCode + " desc:" + description);
        }
    }

    /**
     * Inserts on its own pooled connection, separate from any JPA transaction the caller may hold,
     * so the entry is committed on its own; the explicit commit is needed only when the connection
     * has auto-commit off.
     */
    public void writeLog2db(final int messageCode, final long messageDataID, final long timestamp, final String description) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = ConnectionPool.getDataSource().getConnection();
            stmt = conn.prepareStatement(MessageLogDAO.SQL_INSERT_LOG);
            stmt.setLong(1, getNextId());
            stmt.setLong(2, timestamp);
            stmt.setLong(3, messageDataID);
            stmt.setInt(4, messageCode);
            stmt.setString(5, description);
            stmt.executeUpdate();

            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException e) {
            // The failed insert is rolled back before the connection goes back to the pool, then
            // rethrown as a DbException.
            rollbackConnection(conn);
            _log.error("Could not insert process log data to database: " + e.toString());
            throw new DbException(13066, "Could not insert process log data to database: " + e.getMessage());
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    public void dbCleanup(long testMessageDatabaseId) throws DbException {
        deleteFromMessageLog(testMessageDatabaseId);
    }

    /**
     * Deletes in a transaction of its own; a DbException from the overload propagates, while
     * EntityNotFoundException counts as zero rows deleted.
     */
    public int deleteFromMessageLog(final long messageDataId) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            int result = deleteFromMessageLog(messageDataId, entityManager);
            entityManager.getTransaction().commit();
            return result;
        } catch (EntityNotFoundException e) {
            return 0;
        }
    }

    /**
     * Uses the caller's EntityManager and transaction and commits nothing itself.
     */
    public int deleteFromMessageLog(final long messageDataId, final EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_MESSAGE_LOG_BY_MESSAGE_ID)
                    .setParameter("messageId", messageDataId)
                    .executeUpdate();
        } catch (RuntimeException e) {
            throw new DbException(13054, "Could not delete Message Log from Database: " + e);
        }
    }

    /**
     * Deletes entries for several message database ids in one statement within the caller's
     * transaction.
     */
    public int deleteByMessageDataIds(Collection<Long> messageDataIds, EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_MESSAGE_LOG_BY_MESSAGE_IDS)
                    .setParameter("messageIds", messageDataIds)
                    .executeUpdate();
        } catch (RuntimeException e) {
            throw new DbException(13054, "Could not delete Message Log from Database: " + e);
        }
    }

    /**
     * Each call advances the shared counter. With clustering on, the messenger id goes into bits
     * 48 and up: messenger id 3 gives 3 << 48 = 844424930131968, which is ORed with the counter.
     * Two messengers get distinct ids as long as each counter stays below 2^48.
     */
    private long getNextId() {
        long id = _id.incrementAndGet();
        // in a cluster the messenger id occupies the upper bits to keep ids unique
        if (_messengerConfig.isClusterEnabled()) {
            long messengerId = _messengerConfig.getMessengerId();
            long t = messengerId << 48;
            id = t | id;
        }

        return id;
    }

}
