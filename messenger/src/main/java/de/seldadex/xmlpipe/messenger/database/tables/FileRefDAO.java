/*
 * Reads and writes the file references of stored messages (payload, attachment and archived files)
 * through JPA queries. Methods without an EntityManager parameter work in an entity manager of
 * their own, and those that write begin and commit a transaction in it. Overloads that take an
 * EntityManager run inside the caller's transaction and never commit. insertMessageFileReference
 * loads the message, updates its folder and then re-points existing references through
 * updateMessageFileReference or adds a new payload reference. Archive responses and attachments
 * are upserted by message id plus file name, and dbCleanup removes what dbConsistencyCheck wrote.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.archive.IArchiver;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FileRefDAO extends BaseDAO {
    /**
     * Marker file name written by dbConsistencyCheck for its test reference.
     */
    private static final String TEST_VALUE_FILE_NAME = "my.file.name_1234567890";
    /**
     * Bulk JPQL delete: rows go without loading entities, so FileRef instances already held in the
     * same persistence context are not updated by it.
     */
    private static final String SQL_DELETE_FILE_REFS_BY_MESSAGE_ID = "DELETE de.seldadex.xmlpipe.messenger.database.hibernate.FileRef fr WHERE fr.messageId = :messageId";
    /**
     * The IN list is bound to a whole collection of message ids in one statement.
     */
    private static final String SQL_DELETE_FILE_REFS_BY_MESSAGE_IDS = "DELETE de.seldadex.xmlpipe.messenger.database.hibernate.FileRef fr WHERE fr.messageId IN (:messageIds)";
    private static final String PARAM_MESSAGE_ID = "messageId";
    private static final String PARAM_FILE_NAME = "fileName";
    private static final String PARAM_FILE_TYPE = "fileType";
    /**
     * Converts a folder File into the string form stored on the message.
     */
    private final IFolders _folders;

    public FileRefDAO(final HibernateSessionFactory hibernateSessionFactory,
            final IFolders folders) {
        super(hibernateSessionFactory);
        _folders = folders;
    }

    /**
     * Stores the folder of a message. Failures are logged only.
     */
    public void updateMessageFolder(final long messageDataId, final File folder) {
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Bulk update keyed by message id; an unknown id matches no row and goes by unnoticed,
            // since the update count is ignored.
            entityManager.createQuery("UPDATE Message SET folder = :folder WHERE id = :id")
                    .setParameter("folder", _folders.convertFolderToString(folder))
                    .setParameter("id", messageDataId)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            _log.error("could not update message folder of message {} in database:{}", messageDataId, e.getMessage(), e);
        }
    }

    /**
     * Records the payload file of a message without a mime type.
     */
    public void insertMessageFileReference(final long messageDataId, final File folder, final String filename) {
        // Delegates with a null mime type, so a newly created payload reference gets none.
        insertMessageFileReference(messageDataId, folder, filename, null);
    }

    /**
     * Records the message folder and its payload reference in one transaction; failures, including
     * the DbException from FileType lookups, are only logged.
     */
    public void insertMessageFileReference(final long messageDataId,
                                           final File folder,
                                           final String filename,
                                           final String mimeType) {
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // When no message has this id, nothing is written and no commit happens.
            final var message = findMessage(entityManager, messageDataId);
            if (message != null) {
                final var newFolder = _folders.convertFolderToString(folder);
                if (!folder.getAbsolutePath().equals(message.getFolder())) {
                    // update folder in db
                    message.setFolder(newFolder);
                    entityManager.persist(message);
                }
                // check if file reference must be inserted
                if (filename != null && updateMessageFileReference(entityManager, message.getFileRefs(), filename) == 0) {
                    final var fileRef = new FileRef();
                    fileRef.setMessageId(messageDataId);
                    fileRef.setFileName(filename);
                    fileRef.setFileType(FileType.PAYLOAD.getDbValue());
                    fileRef.setMimeType(mimeType);
                    entityManager.persist(fileRef);
                }
                // One commit covers both the folder change and the reference changes.
                entityManager.getTransaction().commit();
            }
        } catch (RuntimeException | DbException e) {
            _log.error("File Reference {} of message {} could not be saved in database:{}",
                    filename,
                    messageDataId,
                    e.getMessage(),
                    e);
        }
    }

    /**
     * Makes every reference of the message that is or becomes the payload carry filename,
     * returning how many changed. PAYLOAD-typed refs are renamed, and a non-payload ref already
     * named filename is retyped to PAYLOAD. Example: refs {PAYLOAD "a.xml", ATTACHMENT "b.pdf"}
     * with filename "b.pdf" rename the first, retype the second and return 2.
     */
    private int updateMessageFileReference(final EntityManager entityManager,
                                           final Set<FileRef> filRefs,
                                           final String filename) throws DbException {
        int result = 0;
        for (final var ref : filRefs) {
            if (FileType.isPayLoad(ref.getFileType())) {
                ref.setFileName(filename);
                entityManager.persist(ref);
                result++;
            } else {
                if (filename.equals(ref.getFileName())) {
                    _log.warn(
                            "Found existing Payload-FileRef with filename '{}' which has FileType {} => change FileType to PAYLOAD",
                            filename,
                            FileType.fromDbValue(ref.getFileType()));
                    ref.setFileType(FileType.PAYLOAD.getDbValue());
                    entityManager.persist(ref);
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Saves all responses in one transaction of its own; a runtime failure is not caught here and
     * reaches the caller.
     */
    public void storeArchiveResponse(long messageDataId, List<IArchiver.ArchiveResponse> archiveResponses) {
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            archiveResponses.forEach(ar -> saveArchiveResponse(entityManager, messageDataId, ar));
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Stores the responses within the caller's transaction.
     */
    public void storeArchiveResponse(final EntityManager entityManager, long messageDataId, List<IArchiver.ArchiveResponse> archiveResponses) {
        // Nothing is committed here; the caller's active transaction must commit the persisted
        // rows.
        archiveResponses.forEach(ar -> saveArchiveResponse(entityManager, messageDataId, ar));
    }

    /**
     * Upsert by message id and file name: an existing row keeps its file type and gets only the
     * new archive reference, while a new row takes its type from the response. If several rows
     * match, findFirst takes the first one returned.
     */
    private void saveArchiveResponse(final EntityManager entityManager,
                                     long messageDataId,
                                     IArchiver.ArchiveResponse archiveResponse) {
        var fileRef = entityManager
                .createQuery("FROM FileRef WHERE messageId = :messageId AND fileName = :fileName", FileRef.class)
                .setParameter(PARAM_MESSAGE_ID, messageDataId)
                .setParameter(PARAM_FILE_NAME, archiveResponse.fileName())
                .getResultStream()
                .findFirst()
                .orElse(null);
        if (Objects.isNull(fileRef)) {
            fileRef = new FileRef();
            fileRef.setMessageId(messageDataId);
            fileRef.setFileName(archiveResponse.fileName());
            fileRef.setFileType(archiveResponse.fileType().getDbValue());
        }
        fileRef.setArchiveReference(archiveResponse.archiveReference());
        entityManager.persist(fileRef);
    }

    /**
     * A null fileType binds null, so ":fileType IS NULL" turns the type filter off and all
     * archived references of the message come back. Only rows with an archive reference are
     * returned, and failures are wrapped as DbException 13040.
     */
    public List<FileRef> getArchiveFileRefs(final long messageDataId, final FileType fileType) throws DbException {
        try (var entityManager = createNewEntityManager()) {
            return entityManager
                    .createQuery("FROM FileRef\n"
                            + "WHERE messageId = :messageId AND\n"
                            + "      (fileType = :fileType OR :fileType IS NULL) AND\n"
                            + "      archiveReference IS NOT NULL", FileRef.class)
                    .setParameter(PARAM_MESSAGE_ID, messageDataId)
                    .setParameter(PARAM_FILE_TYPE, Objects.isNull(fileType) ? null : fileType.getDbValue())
                    .getResultList();
        } catch (RuntimeException e) {
            throw new DbException(13040,
                    "could not load archive file reference of message " + messageDataId + " [fileType=" + fileType
                            + "]: "
                            + e.getMessage(), e);
        }

    }

    /**
     * Own transaction around the delegating overload; returns the number of deleted rows, and a
     * DbException is logged before being rethrown.
     */
    public int deleteFromFileRef(final long messageDataID) throws DbException {
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            var result = deleteFromFileRef(messageDataID, entityManager);
            entityManager.getTransaction().commit();
            return result;
        } catch (DbException e) {
            _log.error("Can't delete FileRef {} from database: {}", messageDataID, e.toString());
            throw e;
        }
    }

    /**
     * Needs an active transaction in the given entity manager, as JPA bulk updates do.
     * EntityNotFoundException counts as nothing deleted; other runtime failures become DbException
     * 13048.
     */
    public int deleteFromFileRef(final long messageDataId,
                                 final EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_FILE_REFS_BY_MESSAGE_ID)
                    .setParameter(PARAM_MESSAGE_ID, messageDataId)
                    .executeUpdate();
        } catch (EntityNotFoundException e) {
            return 0;
        } catch (RuntimeException e) {
            throw new DbException(13048,
                    "Could not delete File reference to " + messageDataId + " from Database:" + e.getMessage(),
                    e);
        }
    }

    /**
     * Deletes the references of several messages in the caller's transaction and returns the row
     * count; failures reuse code 13048.
     */
    public int deleteByMessageDataIds(final Collection<Long> messageDataIds,
                                      final EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_FILE_REFS_BY_MESSAGE_IDS)
                    .setParameter("messageIds", messageDataIds)
                    .executeUpdate();
        } catch (RuntimeException e) {
            throw new DbException(13048,
                    "Could not delete File reference to " + messageDataIds + " from Database:",
                    e);
        }
    }

    /**
     * Checks database compatibility by creating a file reference for the given proxy message object.
     *
     * @param testMessage proxy message object
     * @throws DbException in case of database failure
     */
    public void dbConsistencyCheck(final Message testMessage) throws DbException {
        // Only message id and file name are set; file type and mime type are left unset. Failures
        // become DbException 13064.
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            final var fileRef = new FileRef();
            fileRef.setMessageId(testMessage.getId());
            fileRef.setFileName(TEST_VALUE_FILE_NAME);
            entityManager.persist(fileRef);
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            throw new DbException(13064,
                    "DB Consistency check for table 'FILE_REF' failed. Reason: " + e.getMessage(),
                    e);
        }
    }

    /**
     * Removes the file reference of corresponding proxy message object.
     *
     * @param testMessageDatabaseId database id of proxy message object
     * @throws DbException in case of database failure
     */
    public void dbCleanup(final long testMessageDatabaseId) throws DbException {
        // Deletes every reference of that message id, not only the test row; the delegate logs and
        // rethrows a DbException.
        deleteFromFileRef(testMessageDatabaseId);
    }

    private Message findMessage(final EntityManager entityManager,
            final long messageDataId) {
        // Returns null when no message has this id.
        return entityManager.find(Message.class, messageDataId);
    }

    /**
     * Upsert of one attachment reference within the caller's transaction, looked up by message id
     * and the attachment's name. An existing row keeps its file type, while mime type, role,
     * description and language are always overwritten from the attachment.
     */
    public void saveAttachment(final EntityManager entityManager, long messageDataId, XpMessageAttachment attachment) {
        var fileRef = entityManager
                .createQuery("FROM FileRef WHERE messageId = :messageId AND fileName = :fileName", FileRef.class)
                .setParameter(PARAM_MESSAGE_ID, messageDataId)
                .setParameter(PARAM_FILE_NAME, attachment.getAttachment().getName())
                .getResultStream()
                .findFirst()
                .orElse(null);
        if (Objects.isNull(fileRef)) {
            fileRef = new FileRef();
            fileRef.setMessageId(messageDataId);
            fileRef.setFileName(attachment.getAttachment().getName());
            fileRef.setFileType(FileType.ATTACHMENT.getDbValue());
        }
        fileRef.setMimeType(attachment.getType());
        fileRef.setRole(attachment.getRole());
        fileRef.setDescription(attachment.getDescription());
        fileRef.setLanguage(attachment.getLanguage());
        entityManager.persist(fileRef);
    }

    /**
     * Returns only ATTACHMENT-typed references of the message, read through the caller's entity
     * manager; an empty list when there are none.
     */
    public List<FileRef> getAttachmentFileRefs(final long messageDataId, final EntityManager entityManager) {
        return entityManager.createQuery("FROM FileRef WHERE messageId = :messageId AND fileType = :fileType", FileRef.class)
                .setParameter(PARAM_MESSAGE_ID, messageDataId)
                .setParameter(PARAM_FILE_TYPE, FileType.ATTACHMENT.getDbValue())
                .getResultList();
    }
}
