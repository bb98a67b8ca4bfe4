package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messagemonitor.MessageDetailItem;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * DAO that is used to work with message log data such as message entity based process log.
 * The table access method are overridden for interface IMessageLogDAO.
 *
 */
public class MessageLogDAO extends BaseDAO implements IMessageLogDAO {
	
	// insert SQL statement for MESSAGE_LOG table (SQL needed for writeLog2db)
	private static final String SQL_INSERT_LOG = "INSERT INTO MESSAGE_LOG VALUES (?,?,?,?,?)";
	
	/**
	 * Both names serve as getColumns name patterns, in which '_' matches any single character.
	 */
	private static final String TABLE_MESSAGE_LOG = "MESSAGE_LOG";
	private static final String TABLE_MESSAGE_LOG_ADDITIONAL_TEXT = "ADDITIONAL_TEXT";

	public static final long TEST_VALUE_TIMESTAMP = 12345678901234567L;
	public static final int TEST_VALUE_TEXT_ID = 1234567890;
	public static final String TEST_VALUE_ADDITIONAL_TEXT = "One Test Log Entry";

	// last generated message log id (static to get globally unique ids).
	public static final AtomicLong _id = new AtomicLong(System.currentTimeMillis());
    /**
     * Kept when the database metadata reports no such column.
     */
    private int _maxLogString = 128; // the default max string length in MESSAGE_LOG we can handle here
	
	private final IMessageDAO _messageDAO;
	private final IReferenceDateTask referenceDateTask;
	private final IMessengerConfig _messengerConfig;
	
	/*
	 * constructor
	 */
	public MessageLogDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, 
			IMessageDAO messageDAO, IReferenceDateTask referenceDateTask, IMessengerConfig messengerConfig) {
		super(hibernateSessionFactory, folders);
		_messageDAO = messageDAO;
		this.referenceDateTask = referenceDateTask;
		this._messengerConfig = messengerConfig;
	}
	
	/**
	 * reads the column size of the log text after construction
	 */
	@PostConstruct
	public void init() throws SQLException {
		// make sure the correct string length is set
		updateMaxLogString();
	}
	
	/**
	 * Reads the maximum length of MESSAGE_LOG.ADDITIONAL_TEXT so that log2db can cut descriptions
	 * to fit.
	 */
	private void updateMaxLogString() throws SQLException {
		Connection conn = null;
		ResultSet logTable = null;
		try {
			// get the database metadata for the MESSAGE_LOG table
			conn = ConnectionPool.getDataSource().getConnection();
		    DatabaseMetaData dbmd = conn.getMetaData();

		    // get the max-size of the ADDITIONAL_TEXT field in the database
		    logTable = dbmd.getColumns(null, null, TABLE_MESSAGE_LOG, 
		    		TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);
		    if(logTable.next()) {
		    	_maxLogString = logTable.getInt ("COLUMN_SIZE");
		    	_log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT +
		    			" in "+TABLE_MESSAGE_LOG+" table to be "+_maxLogString+" chars");		    
		    } else {
		    	// if we didn't get an answer, try again with wildcard catalog and schema
		        closeResultSet(logTable);
		        logTable = dbmd.getColumns("%", "%", TABLE_MESSAGE_LOG, TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);
			    if(logTable.next()) {
					_maxLogString = logTable.getInt ("COLUMN_SIZE");
			    	_log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT +
			    			" in "+TABLE_MESSAGE_LOG+" table to be "+_maxLogString+" chars");		    
			    } else {
			    	_log.warn("Database did not report the size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT +
			    			" in "+TABLE_MESSAGE_LOG+" table, so we use the default of "+_maxLogString+" chars");		    	
			    }
		    }
		} finally {
			closeResultSet(logTable);
			closeConnection(conn);
		}
	}

	@Override
	public void dbConsistencyCheck() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			// Re-reads the column size so that a column changed since startup is picked up.
			updateMaxLogString();
			// get session
			session = createNewSession();
			trans = session.beginTransaction();
			// get messageDataID
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.Message.class);
			crit.add(Restrictions.eq("messageId", "MID-1234567890123456789@callalor-consulting.de"));
			Message message = (de.seldadex.xmlpipe.messenger.database.hibernate.Message) crit.uniqueResult();
			// create test MessageLog
			MessageLog messageLog = new MessageLog();
			messageLog.setTimestamp(TEST_VALUE_TIMESTAMP);
			// Throws if the test MESSAGE row is missing, which fails the check with 13031.
			messageLog.setMessageID(message.getId());
			messageLog.setAdditionalText(TEST_VALUE_ADDITIONAL_TEXT);
			// Pairs the entry with the test LOG_MESSAGE id used by LogMessageDAO.
			messageLog.setLogMessageID(LogMessageDAO.TEST_VALUE_ID);
			// insert and commit
			session.save(messageLog);
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13031,
					"DB Consistency check for table 'MESSAGE_LOG' failed. Reason: " + e.toString());
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Never throws; write failures are only logged. For example, a 200-char description with a
	 * limit of 128 keeps its first 128 chars.
	 */
	@Override
	public void log2db(int messageCode, long messageDataID, String description) {
		// make the string description shorter if necessary
		if(description != null && description.length() > _maxLogString) {
			_log.info("description for log entry is longer than "+_maxLogString+" chars. it is shortend to fit into the database");
			description = description.substring(0, _maxLogString);			
		}
		// write into database
		try {
			// The timestamp comes from the reference date task, not from the system clock.
			writeLog2db(messageCode, messageDataID, referenceDateTask.getReferenceCurrentTimeMillis(), description);
		} catch(Exception e) {
			_log.error("Could not insert process log data to database: " + e.toString() );
			_log.error("message database id:" + messageDataID + " code:" + messageCode + " desc:" + description);
		}
	}
	
	/**
	 * @param messageCode id of the log message
	 * @param messageDataID message id in database
	 * @param timestamp time of log
	 * @param description description for the log entry
	 * @throws DbException if the log message could not be inserted into the database
	 */
	@Override
	public void writeLog2db(int messageCode, long messageDataID, long timestamp, String description) throws DbException {
		// Uses plain JDBC from the pool, not Hibernate. The INSERT has no column list, so the
		// table's column order must be id, timestamp, message database id, code, text.
		Connection conn = null;
		PreparedStatement stmt = null; 
		try {
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_INSERT_LOG);
			stmt.setLong(1, getNextId());
			stmt.setLong(2, timestamp); 
			stmt.setLong(3, messageDataID);
			stmt.setInt(4, messageCode);
			stmt.setString(5, description);
			// insert new row
			stmt.executeUpdate();
			// commit if auto-commit is off
			if(!conn.getAutoCommit()) conn.commit();
		} catch(Exception e) {
			rollbackConnection(conn);
			_log.error("Could not insert process log data to database: " + e.toString());
			throw new DbException(13066, "Could not insert process log data to database: " + e.getMessage() );
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	@Override
	public void dbCleanup() throws DbException {
		deleteFromMessageLog(_messageDAO.getMessageDataID("MID-1234567890123456789@callalor-consulting.de"));
	}
	
	@Override
	public int deleteFromMessageLog(long messageDataId) throws DbException {
		int result = 0;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// delete message for messageDataId
			result = deleteFromMessageLog(messageDataId, session);
			// commit
			trans.commit();
		} catch(DbException e) {
			rollbackTransaction(trans);
			throw e;
		} finally {
			closeSession(session);
		}
		return result;
	}
	
	@Override
	public int deleteFromMessageLog(long messageDataId, Session session) throws DbException {
		int result = 0;
		try {
			Query q = session.createQuery("delete de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog messageLog where messageLog.messageID=?0");
			q.setLong(0, messageDataId);
			result = q.executeUpdate();
		} catch(Exception e) {
			throw new DbException(13054, "Could not delete Message Log from Database: "+e.toString());
		}
		return result;
	}
	
	@Override
	public List<MessageDetailItem> getDetails(long messageDataID) throws DbException {
		List<MessageDetailItem> details = new ArrayList<>();
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			
			// get messageDataID
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.Message.class);
			crit.add(Restrictions.eq("id", messageDataID));
			Message message = (de.seldadex.xmlpipe.messenger.database.hibernate.Message) crit.uniqueResult();
			
			if(message != null) {
				Set<MessageLog> logs = message.getMessageLogs();
				for (MessageLog log : logs) {
					// get corresponding LOG_MESSAGE
					de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage logMessage = (de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage) session.get(de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage.class, log.getLogMessageID());
					MessageDetailItem item;
					if (logMessage == null) { // no log message found in database
						item = new MessageDetailItem(message.getId(), message.getMessageId(), log.getTimestamp(), -1, -1, null, log.getAdditionalText(), -1, -1);
					} else { // normal case
						item = new MessageDetailItem(message.getId(), message.getMessageId(), log.getTimestamp(), logMessage.getType(), logMessage.getId(), logMessage.getText(), log.getAdditionalText(), logMessage.getBeginComponent(), logMessage.getEndComponent());						
					}
					details.add(item);
				}
			}
			
			trans.commit();
		} catch(Exception e) {
			throw new DbException(13055, "Could not get Message Log from Database: " + e.toString());
		} finally {
			closeSession(session);
		}
		return details;
	}
	
	/**
	 * The counter is static and seeded with the current time in milliseconds, so all instances
	 * share it and ids continue upward across restarts as long as the clock has moved forward. In
	 * a cluster, the cluster id fills bits 48 and up. For example, cluster id 3 and counter 1000
	 * give 3·2^48 + 1000 = 844424930132968. Ids stay distinct per node only while the counter
	 * stays below 2^48, and a cluster id of 2^15 or more sets the sign bit.
	 */
	private long getNextId() {
        long id = _id.incrementAndGet();
		// generate cluster-wide unique id
		if (_messengerConfig.isClusterEnabled()) {
			long clusterId = _messengerConfig.getClusterId();
			// get cluster part shifted to the left side
			long t = clusterId << 48;
			// insert cluster part to the generated global id
			id = t | id;
		}
        return id;
	}
}
