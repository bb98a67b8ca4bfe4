/*
 * Deletes conversation rows only when no message row still points at them, finds a conversation by
 * its conversation id string, and updates a conversation's sequence offset. Entity-manager methods
 * either open their own manager and transaction or run inside one passed in by the caller, who
 * then owns begin and commit. dbConsistencyCheck inserts a row with the fixed test conversation
 * id, and dbCleanup later looks that row up and removes it, so cleanup is meant to follow the
 * check. The sequence-offset update uses a pooled JDBC connection instead of JPA.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ConversationDAO extends BaseDAO {
	private final static String SQL_UPDATE_SEQUENCE_OFFSET = "UPDATE CONVERSATION SET SEQUENCE_OFFSET=? WHERE ID=?";
	public static final String TEST_VALUE_CONVERSATION_ID = "CID-1234567890123456789@messenger.example";

	private static final String SQL_GET_CONVERSATION_DATA_ID2 = "SELECT c FROM de.seldadex.xmlpipe.messenger.database.hibernate.Conversation c WHERE c.conversationId = :conversation_id";

	private static final String QUERY_DELETE_ORPHAN_CONVERSATIONS_NATIVE = """
			DELETE from CONVERSATION
			WHERE NOT EXISTS (SELECT 1 FROM MESSAGE WHERE MESSAGE.conversation = CONVERSATION.id )
			""";

	/**
	 * The message-count subquery guards the delete: a conversation still referenced by any message
	 * matches no row, so the update count is 0 rather than an error.
	 */
	private static final String QUERY_DELETE_SINGLE_ORPHAN_CONVERSATION = "DELETE de.seldadex.xmlpipe.messenger.database.hibernate.Conversation c WHERE c.id = :id AND (SELECT count(m) FROM de.seldadex.xmlpipe.messenger.database.hibernate.Message m WHERE m.conversation.id = :id) = 0";

	public ConversationDAO(final HibernateSessionFactory hibernateSessionFactory, final IFolders folders) {
		super(hibernateSessionFactory);
	}

	/**
	 * Null is ignored, and failures are logged and swallowed, so callers can't tell whether the
	 * row was removed.
	 */
	public void deleteConversation(final Conversation conversation) {
		if (conversation != null) {
			try (EntityManager entityManager = createNewEntityManager()) {
				entityManager.getTransaction().begin();
				deleteConversation(conversation.getId(), entityManager);
				entityManager.getTransaction().commit();
			} catch (Exception e) {
				_log.error("Conversation could not be deleted from database: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Runs inside the caller's transaction. A result of 0 covers both a conversation that still
	 * has messages and an id that doesn't exist. Runtime errors are wrapped with code -1.
	 */
	public void deleteConversation(final Long convDatabaseId, final EntityManager entityManager) throws DbException {
		if (convDatabaseId != null) {
			try {
				int result = entityManager
						.createQuery(QUERY_DELETE_SINGLE_ORPHAN_CONVERSATION)
						.setParameter("id", convDatabaseId)
						.executeUpdate();
				if (result <= 0) {
					_log.debug("Conversation {} has still referencing messages and is NOT deleted", convDatabaseId);
				} else {
					_log.debug("Orphan Conversation {} deleted", convDatabaseId);
				}
			} catch (RuntimeException e) {
				throw new DbException(-1, "Conversation could not be deleted from database: ", e);
			}
		}
	}

    /**
     * Only a missing match returns null; any other query failure reaches the caller.
     */
    public Conversation getConversationData(final String conversationId, final EntityManager entityManager) {
        try {
	        return entityManager
			        .createQuery(SQL_GET_CONVERSATION_DATA_ID2, Conversation.class)
			        .setParameter("conversation_id", conversationId)
			        .getSingleResult();
        } catch (NoResultException e) {
	        return null;
        }
	}

	
	/**
	 * Persisting a fresh row with the fixed test id shows that inserts work; a failure becomes
	 * DbException 13030. The row stays until dbCleanup runs.
	 */
	public void dbConsistencyCheck() throws DbException {
        try (EntityManager entityManager = createNewEntityManager()) {
	        entityManager.getTransaction().begin();
	        var conversation = new Conversation();
	        conversation.setConversationId(TEST_VALUE_CONVERSATION_ID);
	        entityManager.persist(conversation);
	        entityManager.getTransaction().commit();
        } catch (final RuntimeException e) {
            throw new DbException(
		            13030,
		            "DB Consistency check for table 'CONVERSATION' failed. Reason: " + e.getMessage(),
		            e
            );
        }
    }

    /**
     * The lookup uses this manager, but the delete opens its own manager and transaction; if no
     * test row exists, the null result makes the delete a no-op.
     */
    public void dbCleanup() {
        try (EntityManager entityManager = createNewEntityManager()) {
            Conversation conversation = getConversationData(TEST_VALUE_CONVERSATION_ID, entityManager);
            deleteConversation(conversation);
        }
    }

	/**
	 * Updates the sequence number offset for the given conversation id in database.
	 *
	 * @param conversationDatabaseId
	 *            Conversation to be updated
	 * @param offset
	 * 			  Sequence number offset
	 * @throws DbException
	 */
	public void updateSequenceOffset(final long conversationDatabaseId, final long offset) throws DbException {

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_UPDATE_SEQUENCE_OFFSET);
			stmt.setLong(1, offset);
			stmt.setLong(2, conversationDatabaseId);
			stmt.executeUpdate();
			// Commits only when the pooled connection is not in auto-commit mode. The row count is
			// not checked, so an id with no row returns normally.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (final SQLException e) {
			// Rolls back before wrapping as DbException 13056; the finally block closes statement
			// and connection on every path.
			rollbackConnection(conn);
			_log.error("Could not update sequence inbound offset in DB");
			throw new DbException(13056, "Could not update sequence inbound offset.", e);
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	/**
	 * Native bulk delete of all conversations without a referencing message. executeUpdate needs
	 * an active transaction on the given manager, and the return value is the number of rows
	 * removed.
	 */
	public int deleteOrphaned(final EntityManager entityManager) {
		return entityManager
				.createNativeQuery(QUERY_DELETE_ORPHAN_CONVERSATIONS_NATIVE, Long.class)
				.executeUpdate();
	}

}
