/*
 * Stores Conversation rows through Hibernate sessions for writes, lookups by primary key and
 * orphan cleanup, while lookup by conversation identifier and the sequence-offset update go
 * straight through JDBC connections from ConnectionPool. Each method that opens its own session or
 * connection closes it in a finally block, so nothing is held between calls. The
 * deleteConversation overload that takes a Session works inside the caller's session and
 * transaction, and it removes the row only when no Message still references it. dbConsistencyCheck
 * inserts a row with TEST_VALUE_CONVERSATION_ID, and dbCleanup finds that row by identifier and
 * deletes it, so cleanup is meant to run after the check.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

public class ConversationDAO extends BaseDAO implements IConversationDAO {

	/**
	 * Parameters in order are the new offset, then the database primary key (ID), not the external
	 * conversation identifier.
	 */
	private static final String SQL_UPDATE_SEQUENCE_OFFSET = "UPDATE CONVERSATION SET SEQUENCE_OFFSET=? WHERE ID=?";
	public static final String TEST_VALUE_CONVERSATION_ID = "CID-1234567890123456789@vendor.example";
	/**
	 * Selects the primary key first and the offset second, and getConversationData reads the
	 * columns by these positions.
	 */
	private static final String SQL_GET_CONVERSATION_DATA_ID = "SELECT ID, SEQUENCE_OFFSET FROM CONVERSATION WHERE CONVERSATION_ID=?";

	
	public ConversationDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
		super(hibernateSessionFactory, folders);
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO#insertConversation(de.seldadex.xmlpipe.messenger.database.hibernate.Conversation)
	 */
	@Override
	public void insertConversation(Conversation conversation) throws DbException{

		// A null conversation is ignored: no session is opened and nothing is thrown.
		if (conversation != null) {
			Session session = null;
			Transaction trans = null;
			try {
				session = createNewSession();
				trans = session.beginTransaction();
				session.save(conversation);
				trans.commit();
			} catch (Exception e) {
				rollbackTransaction(trans);
				_log.warn("Conversation could not be saved in database: " + e);
				throw new DbException(13063, "Conversation could not be saved in database: " + e.getMessage());
			} finally{
				closeSession(session);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO#updateConversation(de.seldadex.xmlpipe.messenger.database.hibernate.Conversation)
	 */
	@Override
	public void updateConversation(Conversation conversation) throws DbException {
		// A failure is rolled back and thrown as DbException, as in insertConversation.
		if (conversation != null) {
			Session session = null;
			Transaction trans = null;
			try {
				session = createNewSession();
				trans = session.beginTransaction();
				session.update(conversation);
				trans.commit();
			} catch (Exception e) {
				rollbackTransaction(trans);
				_log.warn("Conversation could not be updated in database:" + e);
				throw new DbException(13063, "Conversation could not be updated in database: " + e.getMessage());
			} finally{
				closeSession(session);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO#deleteConversation(de.seldadex.xmlpipe.messenger.database.hibernate.Conversation)
	 */
	@Override
	public void deleteConversation(Conversation conversation) {
		if (conversation != null) {
			Session session = null;
			Transaction trans = null;
			try {
				session = createNewSession();
				trans = session.beginTransaction();
				// Refresh loads the row's current state into this new session before the delete,
				// so an instance loaded in another session can be removed here.
				session.refresh(conversation);
				session.delete(conversation);
				trans.commit();
			} catch (Exception e) {
				// Unlike insert and update, a failed delete is rolled back and logged but not
				// thrown, so callers such as dbCleanup cannot see it.
				rollbackTransaction(trans);
				_log.warn("Conversation could not be deleted from database:" + e);
			} finally{
				closeSession(session);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO#deleteConversation(de.seldadex.xmlpipe.messenger.database.hibernate.Conversation, org.hibernate.Session)
	 */
	@Override
	public void deleteConversation(Conversation conversation, Session session) throws DbException {
		try {
			if (conversation != null){
				// Counts the Message rows that point at this conversation. For example, 2
				// referencing messages give cntRef 2, and the conversation stays. Nothing is
				// committed here, because the caller owns the session's transaction.
				int cntRef = getCountOfReferences(conversation.getId(), session);
				if (cntRef == 0) {
					session.delete(conversation);
				}
			}
		} catch (Exception e) {
			// Any failure, including one from the count query, is wrapped with the original
			// exception as its cause.
			throw new DbException(-1, "Conversation could not be deleted from database: ", e);
		} 
	}
	
	/**
	 * Get count of reference to the conversation
	 * @param convId the conversation ID
	 * @param session hibernate session
	 * @return the count of references
	 */
	private int getCountOfReferences(long convId, Session session){
		int result = 0;
		Query query = session.createQuery("select count (message) from de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.conversation=?0");
		query.setLong(0, convId);
		// The count comes back as a Long. Unboxing it to long and then narrowing to int gives the
		// count, which would wrap only past Integer.MAX_VALUE references.
		result = (int)(long)query.uniqueResult();
		return result;
	}
		
	@Override
	public Conversation getConversation(long id) {
		Conversation conversation = null;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// The restriction is on the mapped property id, the primary key, and uniqueResult
			// gives null when no row matches.
			Criteria crit = session.createCriteria(Conversation.class);
			crit.add( Restrictions.eq("id", id) );
			conversation = (Conversation) crit.uniqueResult();
			trans.commit();
		} catch (Exception e) {
			// Errors are only logged and null is returned, the same result as a missing row, so
			// callers cannot tell the two apart.
			_log.error("Could not get conversation data for the database id :" + id + " : " + e.toString());
		} finally{
			closeSession(session);
		}
		return conversation;
	}
	
	@Override
	public Conversation getConversationData(String conversationId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Conversation result = null;
		try {			
			// Plain JDBC bypasses Hibernate, so the Conversation built below is not attached to
			// any session.
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_GET_CONVERSATION_DATA_ID);
			stmt.setString(1, conversationId);
			rs = stmt.executeQuery();
			// If several rows share the identifier, each one overwrites result and the last row
			// read is returned. With no rows, result stays null.
			while (rs.next()) {
				result = new Conversation(conversationId, rs.getLong(2));
				result.setId(rs.getLong(1));
			}

		} catch (Exception e) {
			_log.error("Could not get conversation data for the conversation id :" + conversationId + " : " + e.toString());
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(conn);
		}
		return result;
	}
	
	@Override
	public long getConversationDataId(String conversationId) {
		Conversation conversation = getConversationData(conversationId);
		if (conversation != null){
			return conversation.getId();
		} else {
			// -1 covers both "not found" and a lookup error, since getConversationData returns
			// null in both cases. It is the same value as IMessageDAO.NULL_OBJECT_DB_ID.
			return -1L;
		}
	}

	@Override
	public void dbConsistencyCheck() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// Saving the fixed test identifier shows that the table accepts writes. The row stays
			// until dbCleanup removes it.
			Conversation conversation = new Conversation(TEST_VALUE_CONVERSATION_ID);
			session.save(conversation);
			trans.commit();
		} catch (Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13030, "DB Consistency check for table 'CONVERSATION' failed. Reason: " + e.toString());
		} finally{
			closeSession(session);
		}
	}
	
	@Override
	public void dbCleanup() throws DbException {
		// If the test row is absent, getConversationData returns null and deleteConversation does
		// nothing. Delete failures are only logged.
		deleteConversation(getConversationData(TEST_VALUE_CONVERSATION_ID));
	}
	
	@Override
	public void updateSequenceOffset(long conversationDatabaseId, long offset) throws DbException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_UPDATE_SEQUENCE_OFFSET);
			stmt.setLong(1, offset);
			stmt.setLong(2, conversationDatabaseId);
			// The updated row count is not checked, so an unknown conversationDatabaseId changes
			// nothing and raises no error.
			stmt.executeUpdate();
			// With auto-commit on, executeUpdate has already committed, so commit is called only
			// on connections in manual-commit mode.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			rollbackConnection(conn);
			_log.error("Could not update sequence inbound offset in DB:" + e);
			throw new DbException(13056, "Could not update sequence inbound offset.");
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}
	
	@Override
	public void deleteOrphaned() {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// The subquery excludes NULL conversations because, in SQL, NOT IN against a list that
			// contains NULL matches no rows, and the delete would then remove nothing.
			Query q = session.createQuery("delete de.seldadex.xmlpipe.messenger.database.hibernate.Conversation conversation where conversation not in "
										+ "(select message.conversation from de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.conversation is not NULL)");
			q.executeUpdate();
			trans.commit();
		} catch (Exception ex) {
			// Failures are logged and not thrown to the caller.
			_log.error(ex.getMessage(), ex);
		} finally {
			closeSession(session);
		}
	}
}
