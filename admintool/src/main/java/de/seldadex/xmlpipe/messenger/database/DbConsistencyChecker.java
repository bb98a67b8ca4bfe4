/*
 * Groups the per-table maintenance of nine DAOs into the single checkConsistency call that
 * DatabaseBean.reinit makes after reopening the session factory. It runs every DAO's cleanup, then
 * every DAO's consistency check, then the cleanup again. Each phase calls the DAOs in a fixed
 * order, and the check phase uses the reverse of the cleanup order.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.messenger.database.tables.IAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ILogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

public class DbConsistencyChecker implements IDbConsistencyChecker {
	private final IAdapterInfoDAO _adapterInfoDAO;
	private final IInboundQueueingDAO _inboundQueueingDAO;
	private final IOutboundQueueingDAO _outboundQueueingDAO;
	private final IMDNDataDAO _mdnDataDAO;
	private final IFileRefDAO _fileRefDAO;
	private final IMessageLogDAO _messageLogDAO;
	private final ILogMessageDAO _logMessageDAO;
	private final IMessageDAO _messageDAO;
	private final IConversationDAO _conversationDAO;

	public DbConsistencyChecker(
			IAdapterInfoDAO adapterInfoDAO,
			IInboundQueueingDAO inboundQueueingDAO, 
			IOutboundQueueingDAO outboundQueueingDAO, 
			IMDNDataDAO mdnDataDAO,
			IFileRefDAO fileRefDAO, 
			IMessageLogDAO messageLogDAO, 
			ILogMessageDAO logMessageDAO,
			IMessageDAO messageDAO,
			IConversationDAO conversationDAO) {

		_adapterInfoDAO = adapterInfoDAO;
		_inboundQueueingDAO = inboundQueueingDAO;
		_outboundQueueingDAO = outboundQueueingDAO;
		_mdnDataDAO = mdnDataDAO;
		_fileRefDAO = fileRefDAO;
		_messageLogDAO = messageLogDAO;
		_logMessageDAO = logMessageDAO;
		_messageDAO = messageDAO;
		_conversationDAO = conversationDAO;
	}

	@Override
	public void checkConsistency() throws DbException {
		// Cleanup runs on both sides of the check; a DbException from any DAO aborts the remaining
		// steps, including the second cleanup.
		dbCleanup();
		dbConsistencyCheck();
		dbCleanup();
	}

	private void dbConsistencyCheck() throws DbException {
		// The checks start with conversations and messages and end with the queue and adapter info
		// tables, the reverse of the cleanup order.
		_conversationDAO.dbConsistencyCheck();
		_messageDAO.dbConsistencyCheck();
		_logMessageDAO.dbConsistencyCheck();
		_messageLogDAO.dbConsistencyCheck();
		_fileRefDAO.dbConsistencyCheck();
		_mdnDataDAO.dbConsistencyCheck();
		_outboundQueueingDAO.dbConsistencyCheck();
		_inboundQueueingDAO.dbConsistencyCheck();
		_adapterInfoDAO.dbConsistencyCheck();
	}

	private void dbCleanup() throws DbException {
		// Cleanup starts with adapter info and the queue, MDN, file reference and log tables, and
		// ends with messages and then conversations.
		_adapterInfoDAO.dbCleanup();
		_inboundQueueingDAO.dbCleanup();
		_outboundQueueingDAO.dbCleanup();
		_mdnDataDAO.dbCleanup();
		_fileRefDAO.dbCleanup();
		_messageLogDAO.dbCleanup();
		_logMessageDAO.dbCleanup();
		_messageDAO.dbCleanup();
		_conversationDAO.dbCleanup();
	}
}
