/*
 * Stores a message's work-folder files in the MESSAGE_WORK_DATA table and restores them from it.
 * Each file is keyed by the message id and a type string, which is the file's path relative to the
 * folder with separators replaced by '|'. Uploads deflate each file, split the compressed stream
 * into numbered PART rows and delete the old rows first, all in one transaction. Restore and
 * download read the parts in PART order and inflate them back. findMessageArtifact classifies the
 * stored types into artifact kinds through FileSystemArchiver.getFileType.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.rest.message.MessageArtifact;
import de.seldadex.xmlpipe.config.DatabaseType;
import de.seldadex.xmlpipe.messenger.archive.FileSystemArchiver;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageWorkData;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageWorkDataId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.PersistenceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import org.apache.logging.log4j.LogManager;
import org.hibernate.Session;

public class MessageWorkDataDAO extends BaseDAO {

  private static final org.apache.logging.log4j.Logger LOG =    LogManager.getLogger("Messenger." + MessageWorkDataDAO.class.getSimpleName());

  /**
   * Block size for the compressed data: 4 * 1024 * 1024 = 4,194,304 bytes per PART row, so a file
   * whose compressed form is 9 MB is stored as blocks PART 0, 1 and 2.
   */
  private static final long MAX_MESSAGE_SIZE = 1024 * 1024 * 4;  // 4 MB


  public MessageWorkDataDAO(final HibernateSessionFactory hibernateSessionFactory) {
    super(hibernateSessionFactory);
  }

  /**
   * Looks up only the PART 0 row of the type, so the entity carries at most the first compressed
   * block, not the whole file.
   */
  MessageWorkData loadMessageWorkData(final long messageDbId, final String type)  {
    try (EntityManager em = createNewEntityManager()) {
      return em.find(MessageWorkData.class, new MessageWorkDataId(messageDbId, type, 0));
    } catch (NoResultException nre) {
      return null;
    }
  }

  /**
   * Opens its own EntityManager and closes it before returning, so the query runs outside any
   * caller transaction.
   */
  public Map<MessageArtifact, String> findMessageArtifact(final MessageInfo messageInfo) {
    try (EntityManager em = createNewEntityManager()) {
      return findMessageArtifact(em, messageInfo);
    }
  }

  /**
   * Each distinct stored type is turned back into a relative path under a placeholder "work"
   * folder only so that getFileType can classify it. putIfAbsent keeps the first type met for each
   * artifact kind, in the order the DISTINCT query returns them.
   */
  public Map<MessageArtifact, String> findMessageArtifact(final EntityManager em, final MessageInfo messageInfo) {
    Map<MessageArtifact, String> result = new HashMap<>();

    final List<String> types = em.createQuery("SELECT DISTINCT m.id.type FROM MessageWorkData m WHERE m.id.messageId = :messageDbId", String.class)
        .setParameter("messageDbId", messageInfo.getDatabaseId())
        .getResultList();

    for (String type : types) {
      final File dummyFile = new File("work", type.replace('|', File.separatorChar));

      FileType fileType = FileSystemArchiver.getFileType(messageInfo, dummyFile);
      // File types other than the three handled cases add nothing to the result, since the switch
      // has no default.
      switch (fileType) {
        case PACKAGING_ENVELOPE:
          result.putIfAbsent(MessageArtifact.PACKAGING_ENVELOPE, type);
          break;
        case BACKEND_ENVELOPE:
          result.putIfAbsent(MessageArtifact.BACKEND_ENVELOPE, type);
          break;
        case PAYLOAD:
          result.putIfAbsent(MessageArtifact.RAW_PAYLOAD, type);
          // The HTML rendering is offered when the payload MIME type ends with "/xml" in any
          // letter case, or when the file name does. Example: type "payload|data.xml" becomes
          // work/payload/data.xml, whose name ends with ".xml".
          if ((messageInfo.getPayloadMimeType() != null && messageInfo.getPayloadMimeType().toLowerCase().endsWith("/xml"))
              || dummyFile.getName().endsWith(".xml")) {
            result.putIfAbsent(MessageArtifact.HTML_RENDERED_PAYLOAD, type);
          }
          break;
      }
    }

    return result;
  }

  /**
   * Wraps the delete in its own transaction. The count is of rows, not files, so a file stored as
   * three parts counts three.
   */
  public int cleanupMessageWorkData(final long messageDbId) {
    try (EntityManager em = createNewEntityManager()) {
      em.getTransaction().begin();
      final int cnt = cleanupMessageWorkData(em, messageDbId);
      LOG.debug("Deleted {} MessageWorkData records of messageDbId {}", cnt, messageDbId);
      em.getTransaction().commit();
      return cnt;
    }
  }

  /**
   * Uses the caller's EntityManager, which must have an active transaction because JPA bulk
   * executeUpdate requires one.
   */
  public int cleanupMessageWorkData(final EntityManager em, final long messageDbId) {
    return em.createNativeQuery("DELETE FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = :messageDbId")
        .setParameter("messageDbId", messageDbId)
        .executeUpdate();
  }

  /**
   * Counts rows of any type and part, so a single stored part is enough for true.
   */
  public boolean hasMessageWorkData(final long messageDbId) {
    try (EntityManager em = createNewEntityManager()) {
      final Long cnt = em.createQuery("SELECT COUNT(m) FROM MessageWorkData m WHERE m.id.messageId = :messageDbId", Long.class)
          .setParameter("messageDbId", messageDbId)
          .getSingleResult();
      return cnt > 0;
    }
  }

  /**
   * The parent folder is used as the base, so the type is just the file name. The work runs on
   * Hibernate's JDBC connection inside the EntityManager transaction. IOException is wrapped so it
   * can leave the lambda, and it ends up in the DbException below.
   */
  @SuppressWarnings("unused")
  public void uploadMessageArtifactToDB(final long messageDbId, final File artifact) throws DbException {
    try (EntityManager em = createNewEntityManager()) {
      em.getTransaction().begin();

      em.unwrap(Session.class).doReturningWork(connection -> {
        try (PreparedStatement psDelete = connection.prepareStatement(
            "DELETE FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = ? AND TYPE = ?")) {

          try {
            uploadData(messageDbId, artifact, artifact.getParentFile().toPath(), psDelete, connection, new AtomicInteger(0));

          } catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
        return true;
      });

      em.getTransaction().commit();

    } catch (Exception e) {
      throw new DbException(13022, "Can't upload message artifact to DB for messageId " + messageDbId + ": " + e.getMessage(), e);
    }
  }

  /**
   * Returns 0 without touching the database when the folder is null, unreadable or empty.
   * Otherwise it returns the number of files actually inserted.
   */
  @SuppressWarnings("UnusedReturnValue")
  public int uploadDirectoryToDB(final long messageDbId, final File directory) throws DbException {
    if (Objects.isNull(directory)) {
      LOG.warn("Message work directory does not exist for message {}", messageDbId);
      return 0;
    }

    final File[] files = directory.listFiles();
    if (Objects.isNull(files) || files.length == 0) {
      LOG.warn("No files found in directory {}", directory.getAbsolutePath());
      return 0;
    }

    AtomicInteger uploadCount = new AtomicInteger();

    try (EntityManager em = createNewEntityManager()) {
      em.getTransaction().begin();

      em.unwrap(Session.class).doReturningWork(connection -> {
        // All types are relative to this top-level folder, even for files found in nested
        // subfolders.
        final Path baseDirectory = directory.toPath();
        // One delete statement is prepared once and rebound for every file.
        try (PreparedStatement psDelete = connection.prepareStatement(
            "DELETE FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = ? AND TYPE = ?")) {

          // The first failing file aborts the loop, and the exception skips the commit.
          for (File file : files) {
            try {
              uploadFile(messageDbId, file, baseDirectory, psDelete, connection, uploadCount);

            } catch (IOException e) {
              throw new RuntimeException(e);
            }
          }
        }
        return true;
      });

      em.getTransaction().commit();

    } catch (Exception e) {
      throw new DbException(13022, "Can't upload WorkFolder to DB for messageId " + messageDbId + ": " + e.getMessage(), e);
    }

    return uploadCount.get();
  }

  /**
   * Walks subfolders depth first. Folders themselves get no row. A folder whose listFiles returns
   * null is passed over silently.
   */
  private void uploadFile(final long messageDbId,
                          final File file,
                          final Path baseDirectory,
                          final PreparedStatement psDelete,
                          final Connection connection,
                          final AtomicInteger uploadCount) throws SQLException, IOException {

    if (file.isDirectory()) {
      final File[] files = file.listFiles();
      if (Objects.nonNull(files)) {
        for (File directoryFile : files) {
          uploadFile(messageDbId, directoryFile, baseDirectory, psDelete, connection, uploadCount);
        }
      }
    } else {
      uploadData(messageDbId, file, baseDirectory, psDelete, connection, uploadCount);
    }
  }

  private void uploadData(final long messageDbId,
                          final File file,
                          final Path baseDirectory,
                          final PreparedStatement psDelete,
                          final Connection connection,
                          final AtomicInteger uploadCount) throws SQLException, IOException {

    // Example on a '/' file system: base /w and file /w/out/env.xml give type "out|env.xml".
    String type = baseDirectory.relativize(file.toPath())
        .toString().replace(File.separatorChar, '|');

    // Removes all earlier parts of this type before inserting, so a shorter new version leaves no
    // stale higher-numbered parts behind.
    psDelete.setLong(1, messageDbId);
    psDelete.setString(2, type);

    final int deleted = psDelete.executeUpdate();
    if (deleted > 0) {
      LOG.debug("Deleted old WorkData [{} | {}]", messageDbId, type);
    }

    // Part counter starting at 0; restore and download read the parts back by ordering on PART.
    int idx = 0;
    // file content is stored compressed, split into blocks of MAX_MESSAGE_SIZE
    try (InputStream fis = new DeflaterInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())));
         BlockInputStream bis = new BlockInputStream(fis, MAX_MESSAGE_SIZE)) {

      // Each pass inserts one row whose DATA is read from the block stream, with the part number
      // incremented.
      while (bis.hasNext()) {
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO MESSAGE_WORK_DATA (MESSAGE_ID, TYPE, DATA, PART, LAST_MODIFIED) VALUES (?, ?, ?, ?, ?)")) {
          ps.setLong(1, messageDbId);
          ps.setString(2, type);
          ps.setBinaryStream(3, bis);
          ps.setInt(4, idx++);
          // The file's modification time is stored in UTC; restore compares it with the target
          // file to skip unchanged files.
          ps.setObject(5,
              OffsetDateTime.ofInstant(
                  Instant.ofEpochMilli(file.lastModified()),
                  ZoneOffset.UTC));
          ps.executeUpdate();
        }
      }

      // A file is counted only after all of its parts are inserted.
      uploadCount.incrementAndGet();
      LOG.debug("Inserted new WorkData [{} | {}]", messageDbId, type);

    } catch (IOException io) {
      // A file deleted between listing and reading is only logged and not counted. Its old rows
      // were already deleted above, so no row remains for its type.
      if (file.exists()) {
        // file exists but can't be opened
        throw io;
      }

      // else: just log the deleted file
      LOG.debug("File '{}' was deleted from WorkFolder already", file.getName());
    }
  }


  /**
   * Streams every row of the message ordered by TYPE and PART and writes each type to its relative
   * path under the folder, inflating the data. Returns the number of files written, 0 when every
   * file was skipped as unchanged, and -1 when the message has no rows at all.
   */
  @SuppressWarnings("UnusedReturnValue")
  public int restoreDirectoryFromDB(final long messageDbId, final File directory) throws DbException {

    try (EntityManager em = createNewEntityManager()) {
      return em.unwrap(Session.class).doReturningWork(connection -> {
        // The connection's autocommit mode is saved and restored in the finally block. Drivers
        // such as PostgreSQL's honour a fetch size only with autocommit off.
        boolean isAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(false);
        int count = 0;
        boolean found = false;

        try (PreparedStatement ps = connection.prepareStatement(
            "SELECT TYPE, LAST_MODIFIED, PART, DATA FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = ? ORDER BY TYPE, PART",
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY)) {

          ps.setLong(1, messageDbId);
          // MySQL Connector/J streams row by row only with Integer.MIN_VALUE. Other databases get
          // a fetch size of 1, so only one block is held in memory at a time.
          ps.setFetchSize(this.getDatabaseType() == DatabaseType.MYSQL ? Integer.MIN_VALUE : 1);

          try (ResultSet rs = ps.executeQuery()) {
            String current = null;
            String name = null;
            File targetFile = null;
            OutputStream os = null;
            long lastModified = 0L;
            boolean written = false;

            try {
              while (rs.next()) {
                found = true;
                final String type = rs.getString("TYPE");
                final Timestamp lastModifiedTimestamp = rs.getTimestamp("LAST_MODIFIED");
                // A null or negative timestamp becomes 0.
                final long ts = lastModifiedTimestamp == null ? 0L : Math.max(lastModifiedTimestamp.getTime(), 0L);

                // A new type closes the previous file first. Its modification time is set only
                // after closing, so the final write cannot change it again. It is counted only if
                // at least one part was written.
                if (!type.equals(current)) {
                  if (os != null) {
                    final OutputStream os1 = os;
                    os = null;
                    os1.close();
                    if (written) {
                      targetFile.setLastModified(lastModified);
                      count++;
                      LOG.debug("Downloaded WorkData [{} | {}]", messageDbId, name);
                    }
                  }

                  current = type;
                  name = type.replace('|', File.separatorChar);
                  targetFile = directory.toPath().resolve(name).toFile();
                  lastModified = ts;
                  written = false;

                  // When the file exists with the same stored time, os stays null and every part
                  // of this type is ignored. Example: stored 1000 and file time 1000 means skip.
                  if (targetFile.exists() && lastModified == targetFile.lastModified()) {
                    LOG.debug("Skip download of WorkData [{} | {}] because target file exists and is not changed", messageDbId, name);
                  } else {
                    targetFile.getParentFile().mkdirs();
                    if (targetFile.exists()) {
                      LOG.warn("File [{}] already exists and will be overwritten", targetFile.getAbsolutePath());
                    }

                    // Each file gets its own InflaterOutputStream; closing it writes the remaining
                    // inflated bytes and closes the file.
                    os = new InflaterOutputStream(Files.newOutputStream(targetFile.toPath()));
                  }
                }

                if (os != null) {
                  try (InputStream is = rs.getBinaryStream("DATA")) {
                    is.transferTo(os);
                    written = true;
                  }
                }
              }

              // The last type has no following row to trigger its close, so it is finished here
              // the same way.
              if (os != null) {
                final OutputStream os1 = os;
                os = null;
                os1.close();
                if (written) {
                  targetFile.setLastModified(lastModified);
                  count++;
                  LOG.debug("Downloaded WorkData [{} | {}]", messageDbId, name);
                }
              }

            } finally {
              // Closes a file left open by an exception. os is cleared before the normal closes
              // above, so no stream is closed twice.
              if (os != null) {
                os.close();
              }
            }
          }

        } catch (SQLException | IOException ex) {
          throw new PersistenceException("Can't restore WorkFolder '" + directory + "' from DB for messageId " + messageDbId, ex);

        } finally {
          connection.setAutoCommit(isAutoCommit);
        }

        // -1 tells "no rows at all" apart from 0, "rows found but nothing written".
        return found ? count : -1;
      });

    } catch (Exception ex) {
      throw new DbException(13022, "Cannot read file from archive from DB for id " + messageDbId, ex);
    }
  }

  /**
   * Writes the inflated content of one type into the caller's stream, which is flushed but never
   * closed here. Returns false when no row exists.
   */
  @SuppressWarnings("UnusedReturnValue")
  public boolean downloadFileFromDB(final long messageDbId, final String type, final OutputStream os) throws DbException {
    try (EntityManager em = createNewEntityManager()) {
      return em.unwrap(Session.class).doReturningWork(connection -> {
        boolean isAutoCommit = connection.getAutoCommit();
        connection.setAutoCommit(false);
        boolean found = false;
        // The Inflater is created here so the finally block can release it with end() even when an
        // error interrupts the transfer.
        final Inflater inf = new Inflater();

        try (PreparedStatement ps = connection.prepareStatement(
            "SELECT DATA FROM MESSAGE_WORK_DATA WHERE MESSAGE_ID = ? AND TYPE = ? ORDER BY PART",
            ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY)) {

          ps.setLong(1, messageDbId);
          ps.setString(2, type);
          ps.setFetchSize(this.getDatabaseType() == DatabaseType.MYSQL ? Integer.MIN_VALUE : 1);

          // Parts are fed one after another into a single inflater, so their concatenated
          // compressed bytes are inflated as one stream.
          OutputStream inflater = new InflaterOutputStream(os, inf);

          try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
              found = true;

              try (InputStream is = rs.getBinaryStream("DATA")) {
                is.transferTo(inflater);
              }
            }

            if (found) {
              // Flushing pushes out any inflated output still buffered, without closing the
              // caller's stream.
              inflater.flush();
              LOG.debug("Downloaded WorkData [{} | {}]", messageDbId, type);
            } else {
              LOG.warn("No WorkData found in DB for [{} | {}]", messageDbId, type);
            }
          }

        } catch (SQLException | IOException ex) {
          throw new PersistenceException("Can't download file '" + type + "' from DB for messageId " + messageDbId, ex);

        } finally {
          inf.end();
          connection.setAutoCommit(isAutoCommit);
        }

        return found;
      });

    } catch (Exception ex) {
      throw new DbException(13022, "Cannot read file from DB for messageId " + messageDbId + " and type " + type, ex);
    }
  }
}
