/*
 * Keeps archived message content as binary parts in MESSAGE_ARCHIVE_DATA. All SQL runs as plain
 * JDBC on the connection unwrapped from a Hibernate session. Rows are grouped under a UUID ID,
 * numbered by PART and stamped with a MESSAGE_TIME. Content gets in by splitting an input stream
 * into blocks or by copying parts of MESSAGE_WORK_DATA. readMessageArchiveFromDB joins the parts
 * of one ID back together in PART order. Age-based cleanup alternates short select and delete
 * steps, each with its own entity manager, until a batch comes back smaller than the batch size.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.archive.FileSystemArchiver;
import de.seldadex.xmlpipe.messenger.archive.IArchiver;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.Session;

public class MessageArchiveDataDAO extends BaseDAO {

    private static final long MAX_MESSAGE_SIZE = 4 * 1024 * 1024; // maximum size of one stored part (4 MB)
    /**
     * Upper limit of distinct IDs selected, and then deleted, per cleanup round. A full batch also
     * means another round is needed.
     */
    private static final int DELETE_BATCH_SIZE = 1000;
    /**
     * Pause after each delete batch during cleanup.
     */
    private static final int DELAY_AFTER_DELETE_MILLIS = 100;
    /**
     * Minimum time between two progress log entries during cleanup.
     */
    private static final long PROGRESS_LOG_INTERVAL_MILLIS = 60_000;

    public MessageArchiveDataDAO(HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    public String storeMessageArchiveData(final InputStream data, final long messageTime) throws DbException {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // All parts are inserted inside one transaction, which is committed only after the
            // last block has been written.
            String id = em.unwrap(Session.class).doReturningWork(connection -> {
                // One UUID is shared by every part of this stream. Parts are numbered from 0 in
                // the order BlockInputStream yields them, which is the order
                // readMessageArchiveFromDB joins them again.
                String id1 = UUID.randomUUID().toString();
                int index = 0;
                try (BlockInputStream blockInputStream = new BlockInputStream(data, MAX_MESSAGE_SIZE)) {
                    while (blockInputStream.hasNext()) {
                        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO MESSAGE_ARCHIVE_DATA (ID, PART ,DATA, MESSAGE_TIME) VALUES (?, ?, ?, ?)")) {
                            insert.setString(1, id1);
                            insert.setInt(2, index);
                            // The block stream itself is bound as the DATA value, so the driver
                            // reads the current block from it.
                            insert.setBinaryStream(3, blockInputStream);
                            insert.setLong(4, messageTime);
                            insert.executeUpdate();
                            index++;
                        }
                    }
                } catch (IOException ioe) {
                    // The JDBC work callback can only throw SQLException, so the IOException is
                    // wrapped in an unchecked PersistenceException to get out of the lambda.
                    throw new PersistenceException(ioe);
                }
                return id1;
            });
            em.getTransaction().commit();
            return id;
        } catch( Exception e ) {
            // Any failure, including the commit, is reported as DbException 13022 with the cause's
            // message appended.
            throw new DbException(13022, "Can't archive file " + e.getMessage(), e);
        }
    }

    /**
     * Copies the work-data for the given message to the archive, part by part.
     * @param em entity manager whose connection is used
     * @param messageInfo message whose work-data is copied
     * @param failed if true, all file types are copied
     * @param configuredFileTypes file types to archive, or null for all
     * @return one response per copied work-data type
     */
    public List<IArchiver.ArchiveResponse> copyMessageWorkDataToArchive(final EntityManager em, final MessageInfo messageInfo, final boolean failed, final Set<FileType> configuredFileTypes) {
        // Runs on the caller's entity manager and neither begins nor commits a transaction, so the
        // caller decides when the copied rows are committed.
        return em.unwrap(Session.class).doReturningWork(connection -> {
            List<IArchiver.ArchiveResponse> result = new ArrayList<>();
            boolean found = false;
            // A null configuration means every FileType is archived.
            Set<FileType> archivedFileTypes = configuredFileTypes == null ? EnumSet.allOf(FileType.class) : configuredFileTypes;
            // The first statement lists each distinct work-data type of the message. The second
            // copies all parts of one type in a single INSERT ... SELECT and is reused for every
            // type.
            try(
                PreparedStatement types = connection.prepareStatement("SELECT DISTINCT TYPE FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = ? ORDER BY TYPE");
                PreparedStatement copy = connection.prepareStatement("INSERT INTO MESSAGE_ARCHIVE_DATA (ID, PART, DATA, MESSAGE_TIME)\n" +
                        "SELECT ?, PART, DATA, ?\n" +
                        "  FROM MESSAGE_WORK_DATA\n" +
                        " WHERE MESSAGE_ID = ? AND TYPE = ?")
            ) {
                types.setLong(1, messageInfo.getDatabaseId());
                try (ResultSet typeResultSet = types.executeQuery()) {
                    while (typeResultSet.next()) {
                        String type = typeResultSet.getString(1);
                        found = true;
                        // Stored types use '|' as path separator. For example, "a|b.xml" becomes
                        // work/a/b.xml on a system using '/', and the response carries only the
                        // last name, "b.xml".
                        File workFile = new File("work", type.replace('|', File.separatorChar));
                        FileType fileType = FileSystemArchiver.getFileType(messageInfo, workFile);
                        // For a failed message every type is copied, whatever the configured file
                        // types.
                        if (failed || archivedFileTypes.contains(fileType)) {
                            // Each copied type gets its own new archive ID. The message timestamp
                            // becomes MESSAGE_TIME, which age-based cleanup compares against.
                            String zipName = UUID.randomUUID().toString();
                            copy.setString(1, zipName);
                            copy.setLong(2, messageInfo.getTimestamp());
                            copy.setLong(3, messageInfo.getDatabaseId());
                            copy.setString(4, type);
                            int copiedRows = copy.executeUpdate();
                            // A type that was listed but yields no parts to copy is treated as an
                            // error.
                            if (copiedRows <= 0) {
                                throw new SQLException("No work-data parts found for message " + messageInfo.getDatabaseId() + " and type " + type);
                            }
                            result.add(new IArchiver.ArchiveResponse(zipName, workFile.getName(), fileType));
                        }
                    }
                }
            }
            // Only a message with no work data at all fails here. If types exist but none match
            // the configured file types, an empty list is returned.
            if (!found) {
                throw new SQLException("No work-data found for message " + messageInfo.getDatabaseId());
            }
            return result;
        });
    }

    /**
     *
     * @param id of the file in the database (see ArchiveName)
     * @param os outputstream of the complete archive
     * @throws DbException
     */
    public void readMessageArchiveFromDB(final String id, final OutputStream  os) throws DbException {
        try (var em = createNewEntityManager()) {

            // Runs without a JPA transaction. The connection's own auto-commit setting is saved so
            // the finally block can put it back.
            em.unwrap(org.hibernate.Session.class).doReturningWork(connection -> {
                boolean autoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false); // restored in finally

                String dbProductName = connection.getMetaData().getDatabaseProductName();
                _log.trace("DB Product Name {}", dbProductName);
                // The product name is matched case-insensitively; every other database takes the
                // fetch size of 1 below.
                boolean isMySQL = dbProductName.toLowerCase().contains("mysql");

                try (
                    PreparedStatement select = connection.prepareStatement(
                        "SELECT DATA FROM MESSAGE_ARCHIVE_DATA WHERE ID = ? ORDER BY PART ASC",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY
                    )
                ) {
                    select.setString(1, id);
                    select.setFetchSize(isMySQL ? Integer.MIN_VALUE : 1); // Integer.MIN_VALUE makes MySQL stream the result row by row
                    try (ResultSet rs = select.executeQuery()) {
                        boolean hasData = false;
                        while (rs.next()) {
                            hasData = true;
                            // Each part is copied through an 8 KB buffer and flushed when the part
                            // is done. Parts arrive in ascending PART order, so the output is the
                            // stored content in sequence.
                            try (InputStream blockStream = rs.getBinaryStream("DATA")) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = blockStream.read(buffer)) != -1) {
                                    os.write(buffer, 0, read); // Write chunk directly to output-stream
                                }
                                os.flush();
                            } catch (IOException e) {
                                throw new PersistenceException("Cannot read file from archive from DB for id " + id, e);
                            }
                        }
                        // An ID without any rows is an error rather than empty output.
                        if (!hasData) {
                            throw new PersistenceException("No data found for id " + id);
                        }
                    }
                } catch( SQLException e ) {
                    throw new PersistenceException("Cannot read file from archive from DB for id " + id, e);
                } finally {
                    // Runs on success and on failure, so the connection leaves this method with
                    // the auto-commit value it had on entry.
                    connection.setAutoCommit(autoCommit); // restore original value for this connection
                }
                return true;
            });
        } catch (Exception e) {
            // Every failure is reported as DbException 13022, the same code used when storing
            // fails.
            throw new DbException(13022,  "Cannot read file from archive from DB for id " + id, e);
        }
    }

    public void deleteMessageArchiveDataById(final String id) throws DbException {

        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // Removes all parts of the ID in one statement and one transaction. An unknown ID
            // deletes nothing and is not an error.
            em.unwrap(org.hibernate.Session.class).doReturningWork(connection -> {

                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM MESSAGE_ARCHIVE_DATA WHERE ID = ?")) {
                    statement.setString(1, id);
                    statement.executeUpdate();
                } catch (SQLException e) {
                    throw new PersistenceException(e);
                }
                return true;
            });
            em.getTransaction().commit();
        }
        catch(Exception e) {
            // All failures, including the commit, become DbException 13023.
            throw new DbException(13023,  "Cannot delete file from archive for id " + id, e);
        }
    }

    /**
     * Deletes all archive data older than the given timestamp
     * @param timestamp archive data with an older message time is deleted
     * @return number of deleted archive data rows
     */
    public int deleteMessageArchiveDataOlderThan( final long timestamp) {
        // The count adds up deleted rows, that is parts, not IDs, because it sums the update
        // counts of deleteByIds.
        int deletedCount = 0;
        long lastLog = System.currentTimeMillis();

        List<String> ids;
        // Each round selects up to DELETE_BATCH_SIZE IDs older than the timestamp and deletes all
        // their rows. With 2500 old IDs, the rounds handle 1000, 1000 and 500, and the short last
        // batch ends the loop. With exactly 2000, a third round finds none and stops.
        do {
            ids = selectIdsOlderThan(timestamp, DELETE_BATCH_SIZE);

            if (!ids.isEmpty()) {
                deletedCount += deleteByIds(ids);
                delayAfterDelete();
            }

            long now = System.currentTimeMillis();
            // Checked once after each round, so progress is logged at most once per interval and
            // only when rounds finish.
            if (now - lastLog >= PROGRESS_LOG_INTERVAL_MILLIS) {
                _log.trace("Archive cleanup in progress: {} entries deleted so far", deletedCount);
                lastLog = now;
            }

        } while (ids.size() == DELETE_BATCH_SIZE);

        _log.trace("Archive cleanup finished: {} entries deleted in total", deletedCount);
        return deletedCount;
    }
    /**
     * setMaxRows caps the result at batchSize distinct IDs. No transaction is opened for this
     * read.
     */
    private List<String> selectIdsOlderThan(final long timestamp, final int batchSize) {
        try (var em = createNewEntityManager()) {
            return em.unwrap(Session.class).doReturningWork(connection -> {
                List<String> ids = new ArrayList<>();
                try (PreparedStatement st = connection.prepareStatement("SELECT DISTINCT ID FROM MESSAGE_ARCHIVE_DATA WHERE MESSAGE_TIME < ?")) {
                    st.setLong(1, timestamp);
                    st.setMaxRows(batchSize);
                    try (ResultSet rs = st.executeQuery()) {
                        while (rs.next()) {
                            ids.add(rs.getString("ID"));
                        }
                    }
                }
                return ids;
            });
        }
    }
    private int deleteByIds(final List<String> ids) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            int deleted = em.unwrap(Session.class).doReturningWork(connection -> {
                // One placeholder per ID, for example three IDs give "IN (?,?,?)". The list is
                // never empty, since the caller skips empty batches.
                String placeholders = ids.stream().map(id -> "?").collect(Collectors.joining(","));
                String sql = "DELETE FROM MESSAGE_ARCHIVE_DATA WHERE ID IN (" + placeholders + ")";

                try (PreparedStatement st = connection.prepareStatement(sql)) {
                    for (int i = 0; i < ids.size(); i++) {
                        st.setString(i + 1, ids.get(i));
                    }
                    return st.executeUpdate();
                }
            });
            em.getTransaction().commit();
            return deleted;
        }
    }
    private void delayAfterDelete() {
        try {
            // On interrupt the flag is set again. Cleanup then continues, but each later sleep
            // throws at once, so the remaining pauses are skipped.
            Thread.sleep(DELAY_AFTER_DELETE_MILLIS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }
}
