package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

/**
 * Performs Database cleanup and consistency checks in a specific order of DAOs.
 */
public class DbConsistencyChecker
{
	private final AdapterInfoDAO _adapterInfoDAO;

	private final InboundQueueingDAO _inboundQueueingDAO;

	private final OutboundQueueMessageDAO _outboundQueueMessageDAO;

	private final MDNDataDAO _mdnDataDAO;

	private final FileRefDAO _fileRefDAO;

	private final MessageLogDAO _messageLogDAO;

	private final LogMessageDAO _logMessageDAO;

	private final MessageDAO _messageDAO;

	private final ConversationDAO _conversationDAO;

	/**
	 * Database Cleanup and Consistency Checker Constructor.
	 *
	 * @param adapterInfoDAO   the adapter info DAO
	 * @param inboundQueueingDAO    the inbound queueing DAO
	 * @param outboundQueueMessageDAO the outbound queue message DAO
	 * @param mdnDataDAO       the mDN data DAO
	 * @param fileRefDAO       the file ref DAO
	 * @param messageLogDAO    the message log DAO
	 * @param logMessageDAO    the log message DAO
	 * @param messageDAO       the message DAO
	 * @param conversationDAO  the conversation DAO
	 */
	public DbConsistencyChecker(final AdapterInfoDAO adapterInfoDAO,
								final InboundQueueingDAO inboundQueueingDAO,
								final OutboundQueueMessageDAO outboundQueueMessageDAO,
								final MDNDataDAO mdnDataDAO,
								final FileRefDAO fileRefDAO,
								final MessageLogDAO messageLogDAO,
								final LogMessageDAO logMessageDAO,
								final MessageDAO messageDAO,
								final ConversationDAO conversationDAO)
	{
		_adapterInfoDAO = adapterInfoDAO;
		_inboundQueueingDAO = inboundQueueingDAO;
		_outboundQueueMessageDAO = outboundQueueMessageDAO;
		_mdnDataDAO = mdnDataDAO;
		_fileRefDAO = fileRefDAO;
		_messageLogDAO = messageLogDAO;
		_logMessageDAO = logMessageDAO;
		_messageDAO = messageDAO;
		_conversationDAO = conversationDAO;
	}

	/**
	 * Perform Database Consistency checks and cleanup.
	 *
	 * @throws DbException   is thrown if something goes wrong in the Database Layer.
	 */
	public void checkConsistency() throws DbException
	{
		// Cleanup runs before the check to remove test data already present, and again after it to
		// remove what the check itself wrote.
		dbCleanup();
		dbConsistencyCheck();
		dbCleanup();
	}

	/**
	 * Perform Database Consistency checks on all DAOs.
	 *
	 * @throws DbException is thrown if something goes wrong in the Database Layer.
	 */
	private void dbConsistencyCheck() throws DbException
	{
		_conversationDAO.dbConsistencyCheck();
		_logMessageDAO.dbConsistencyCheck();
		_adapterInfoDAO.dbConsistencyCheck();
		// The message check yields the test message that every later check needs, so it must run
		// before them.
		final Message testMessage = _messageDAO.dbConsistencyCheck();
		_messageLogDAO.dbConsistencyCheck(testMessage);
		_fileRefDAO.dbConsistencyCheck(testMessage);
		_mdnDataDAO.dbConsistencyCheck(testMessage);
		_outboundQueueMessageDAO.dbConsistencyCheck(testMessage);
		_inboundQueueingDAO.dbConsistencyCheck(testMessage);
	}

	/**
	 * Perform Database Cleanup on all DAOs.
	 *
	 * @throws DbException is thrown if something goes wrong in the Database Layer.
	 */
	private void dbCleanup() throws DbException
	{
		_adapterInfoDAO.dbCleanup();
		// With no test message, only the adapter info, log message and conversation cleanups run.
		final Message testMessage = _messageDAO.getTestMessage();
		if (testMessage != null)
		{
			// Rows keyed by the test message id are removed before the message row itself, the
			// reverse of the check order.
			_inboundQueueingDAO.deleteFromInboundQueue(testMessage.getId().longValue());
			_outboundQueueMessageDAO.deleteMessage(testMessage.getId());
			_mdnDataDAO.dbCleanup(testMessage.getId());
			_fileRefDAO.dbCleanup(testMessage.getId());
			_messageLogDAO.dbCleanup(testMessage.getId());
			_messageDAO.dbCleanup(testMessage.getId());
		}
		// These two cleanups run whether or not a test message was found.
		_logMessageDAO.dbCleanup();
		_conversationDAO.dbCleanup();
	}

}
