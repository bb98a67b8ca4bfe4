/*
 * Stores, reads and deletes the digest data kept for a message's delivery notification, with one
 * Mdndata row tied to one Message. An insert looks up the owning Message through MessageDAO and
 * persists the row in a transaction it opens itself. Each delete comes in two forms: one opens and
 * commits its own transaction, the others run inside an EntityManager the caller supplies so they
 * can join a larger cleanup. A read combines the row and its message into a transport MDNData
 * object. dbConsistencyCheck writes a fixed test row and dbCleanup removes it again by the test
 * message's database id.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.transport.MDNData;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.NoResultException;

import java.util.Collection;

public class MDNDataDAO extends BaseDAO {

    private static final char SPACE = ' ';
    private static final char GT = '>';
    private static final char LT = '<';
    private static final String TEST_VALUE_DIGEST = "my.digest_1234567890";
    private static final String TEST_VALUE_DIGEST_ALGORITHM = "my.digest.algorithm_1234567890";
    /**
     * JPQL bulk deletes name the entity class, not a table, and bind the message's database id;
     * they skip the persistence context and return the number of rows removed.
     */
    private static final String SQL_DELETE_MDNDATA_BY_ID = "DELETE " + Mdndata.class.getName() + " md " +
            "WHERE md.messageId = :messageId";
    private static final String SQL_DELETE_MDNDATA_BY_IDS = "DELETE " + Mdndata.class.getName() + " md " +
            "WHERE md.messageId IN (:messageIds)";

    /**
     * Used to find the Message that a row is attached to or read from.
     */
    private final MessageDAO _messageDAO;

    public MDNDataDAO(final HibernateSessionFactory hibernateSessionFactory, final MessageDAO messageDAO) {
        super(hibernateSessionFactory);
        _messageDAO = messageDAO;
    }

    public void insertMDNData(final String messageId, final String messageDigest,
                              final String messageDigestAlgorithm) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The finally block rolls back only while the transaction is still active, which means
            // something threw before commit, so a failed lookup or persist never leaves an open
            // transaction on the EntityManager being closed.
            try {

            // strip the angle brackets around the message id
            final String fixedMessageId = messageId.replace(LT, SPACE).replace(GT, SPACE).trim();
            // The stripped id is used here; for example "<abc@host>" becomes " abc@host " after
            // both replacements and "abc@host" after trim, and every bracket is replaced, not only
            // the outer pair.
            Message message = _messageDAO.getMessage(entityManager, fixedMessageId, 0);
            Mdndata mdndata = new Mdndata();
            mdndata.setMessage(message);
            mdndata.setDigest(messageDigest);
            mdndata.setDigestAlgorithm(messageDigestAlgorithm);

            entityManager.persist(mdndata);
            entityManager.getTransaction().commit();
            } finally {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
            }
        } catch (RuntimeException e) {
            _log.error("MDNData of message " + messageId + " could not be saved in database:" + e.getMessage(), e);
            throw new DbException(13039,
                    "Could not store new MDN data to Database: " + e.getMessage(), e);
        }
    }

    /**
     * Standalone variant that wraps the overload below in its own begin and commit and returns the
     * deleted row count, which is 0 when the message had no row.
     */
    public int deleteMDNData(final long messageDatatID) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            int result = deleteMDNData(messageDatatID, entityManager);
            entityManager.getTransaction().commit();
            return result;
        } catch (DbException e) {
            _log.error("Can't delete MDNData " + messageDatatID + " from DB: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Runs in the caller's transaction and never commits, so the caller decides when the delete
     * takes effect.
     */
    public int deleteMDNData(final long messageDataId, final EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_MDNDATA_BY_ID)
                    .setParameter("messageId", messageDataId)
                    .executeUpdate();
        } catch (NoResultException e) {
            _log.debug("MdnData with messageId {} not found", messageDataId);
            return 0;
        } catch (RuntimeException e) {
            throw new DbException(13039,
                    "Could not get MDNDATA reference from Database: " + e.getMessage(), e);
        }
    }

    /**
     * Removes the rows for all given message database ids in one statement within the caller's
     * transaction, instead of one round trip per id.
     */
    public int deleteByMessageDataIds(Collection<Long> messageDataIds, EntityManager entityManager) throws DbException {
        try {
            return entityManager.createQuery(SQL_DELETE_MDNDATA_BY_IDS)
                    .setParameter("messageIds", messageDataIds)
                    .executeUpdate();
        } catch (RuntimeException e) {
            throw new DbException(13039,
                    "Could not delete MDNDATA reference from Database: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null when no message has this database id or it has no MDN row; the conversation id
     * is null when the message has no conversation.
     */
    public MDNData getMDNDataById(final long messageDataID) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            MDNData data = null;
            Message message = _messageDAO.getMessage(entityManager, messageDataID);
            if (message != null) {
                Mdndata mdndata = message.getMdndata();
                // Reading a property forces a lazy reference to load; if the referenced row no
                // longer exists JPA throws EntityNotFoundException, and this is treated like
                // having no MDN data.
                try {
                    if (mdndata != null) {
                        mdndata.getDigestAlgorithm();
                    }
                } catch (EntityNotFoundException enf) {
                    mdndata = null;
                }

                if (mdndata != null) {
                    data = new MDNData(
                            message.getMessageId(),
                            mdndata.getDigest(),
                            mdndata.getDigestAlgorithm(),
                            message.getSenderId(),
                            message.getReceiverId(),
                            message.getConversation() != null ? message.getConversation().getConversationId() : null);
                }
            }

            return data;
        } catch (RuntimeException e) {
            throw new DbException(13050,
                    "Could not get MDNData from Database:" + e.getMessage(), e);
        }
    }

    /*
    *   throws an exception on any insert problem
     */
    public void dbConsistencyCheck(Message testMessage) throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();

            // Persists and commits a row with fixed test values, so a schema or constraint problem
            // shows up here as a DbException; the row stays until dbCleanup deletes it.
            Mdndata mdndata = new Mdndata();
            mdndata.setMessage(testMessage);
            mdndata.setDigest(TEST_VALUE_DIGEST);
            mdndata.setDigestAlgorithm(TEST_VALUE_DIGEST_ALGORITHM);

            entityManager.persist(mdndata);
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {
            throw new DbException(13069,
                    "DB Consistency check for table 'MDNDATA' failed. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Deletes the test row by the test message's database id in a transaction of its own.
     */
    public void dbCleanup(long testMessageDatabaseId) throws DbException {
        deleteMDNData(testMessageDatabaseId);
    }
}
