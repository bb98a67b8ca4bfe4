/*
 * Finishes archiving a message by writing archive data and metadata in one database transaction.
 * Both public entry points run inside inTransaction, which opens a fresh EntityManager and commits
 * on success. On any exception it rolls back and wraps the failure in ArchiverException. The
 * database path first copies the message's work data into the archive. It then shares
 * completeMetadata with the external path, which stores file references, marks the message
 * archived, removes its queue entry and cleans up its work data.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ArchiveCompletionService
{
    private final HibernateSessionFactory hibernateSessionFactory;
    private final MessageArchiveDataDAO messageArchiveDataDAO;
    private final FileRefDAO fileRefDAO;
    private final MessageDAO messageDAO;
    private final ArchiveQueueDAO archiveQueueDAO;
    private final MessageWorkDataDAO messageWorkDataDAO;

    public ArchiveCompletionService(
            final HibernateSessionFactory hibernateSessionFactory,
            final MessageArchiveDataDAO messageArchiveDataDAO,
            final FileRefDAO fileRefDAO,
            final MessageDAO messageDAO,
            final ArchiveQueueDAO archiveQueueDAO,
            final MessageWorkDataDAO messageWorkDataDAO
    )
    {
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.messageArchiveDataDAO = messageArchiveDataDAO;
        this.fileRefDAO = fileRefDAO;
        this.messageDAO = messageDAO;
        this.archiveQueueDAO = archiveQueueDAO;
        this.messageWorkDataDAO = messageWorkDataDAO;
    }

    /**
     * Returns the archive responses from the copy step. Because the copy and the metadata steps
     * share one EntityManager transaction, a failure in any of them rolls both back.
     */
    public List<IArchiver.ArchiveResponse> completeDatabaseArchive(
            final MessageInfo messageInfo,
            final boolean failed,
            final Set<FileType> configuredFileTypes
    ) throws ArchiverException
    {
        return inTransaction(messageInfo.getDatabaseId(), entityManager -> {
            final List<IArchiver.ArchiveResponse> responses = messageArchiveDataDAO.copyMessageWorkDataToArchive(
                    entityManager,
                    messageInfo,
                    failed,
                    configuredFileTypes
            );
            completeMetadata(entityManager, messageInfo.getDatabaseId(), responses);
            return responses;
        });
    }

    /**
     * Used when the files were stored elsewhere, so only the metadata steps run. A null response
     * list is treated as an empty one.
     */
    public void completeExternalArchive(
            final long messageDbId,
            final List<IArchiver.ArchiveResponse> archiveResponses
    ) throws ArchiverException
    {
        inTransaction(messageDbId, entityManager -> {
            completeMetadata(entityManager, messageDbId, archiveResponses == null ? Collections.emptyList() : archiveResponses);
            return null;
        });
    }

    private void completeMetadata(
            final EntityManager entityManager,
            final long messageDbId,
            final List<IArchiver.ArchiveResponse> archiveResponses
    )
    {
        fileRefDAO.storeArchiveResponse(entityManager, messageDbId, archiveResponses);
        // 3 marks the message as archived
        if (messageDAO.updateArchiveStatus(entityManager, messageDbId, MessageDAO.ARCHIVE_STATUS_ARCHIVED) != 1) {
            // An update count other than exactly one aborts the work. It also rolls back the
            // stored file references, and on the database path the copied archive data too.
            throw new IllegalStateException("Message " + messageDbId + " could not be marked as archived");
        }
        archiveQueueDAO.deleteArchiveQueue(entityManager, messageDbId);
        messageWorkDataDAO.cleanupMessageWorkData(entityManager, messageDbId);
    }

    /**
     * The message id is used only in the error text.
     */
    private <T> T inTransaction(final long messageDbId, final TransactionWork<T> work) throws ArchiverException
    {
        try (final EntityManager entityManager = hibernateSessionFactory.createNewEntityManager()) {
            entityManager.getTransaction().begin();
            try {
                final T result = work.execute(entityManager);
                entityManager.getTransaction().commit();
                return result;
            } catch (Exception e) {
                // Rollback is tried only while the transaction is still active. A rollback failure
                // is added as suppressed, so the original cause is the one that gets wrapped.
                if (entityManager.getTransaction().isActive()) {
                    try {
                        entityManager.getTransaction().rollback();
                    } catch (Exception rollbackException) {
                        e.addSuppressed(rollbackException);
                    }
                }
                throw e;
            }
        } catch (Exception e) {
            // This outer catch also covers failures in creating the EntityManager, beginning the
            // transaction, or closing it.
            throw new ArchiverException("Could not complete archive of message " + messageDbId + " in one database transaction", e);
        }
    }

    @FunctionalInterface
    private interface TransactionWork<T>
    {
        /**
         * May throw any exception; inTransaction converts all of them, checked or unchecked, into
         * ArchiverException.
         */
        T execute(EntityManager entityManager) throws Exception;
    }
}
