/*
 * Starts the messenger's database layer and its two message queues, rebuilds them on reconnect,
 * and tears them down on a matching shutdown event. init opens the Hibernate session factory and
 * prepares the log and message DAOs. It then logs each interrupted message id that the message DAO
 * returns, loads the adapter registry and starts the queues. reconnectDatabase closes the factory
 * and runs a similar sequence through reinit, which adds the consistency check after reopening and
 * restores adapters instead of initializing them.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ILogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class DatabaseBean implements IServiceProvider, IDatabaseBean {

	private static Log _log = LogFactory.getFactory().getInstance("Messenger.DatabaseBean");
	private final ApplicationEventPublisher applicationEventPublisher;
	private final IHibernateSessionFactory _hibernateSessionFactory;
	private final IInboundMessageQueue _inboundMessageQueue;
	private final IOutboundMessageQueue _outboundMessageQueue;
	private final IMessageDAO _messageDAO;
	private final ILogMessageDAO _logMessageDAO;
	private final IAdapterInfoDAO _adapterInfoDAO;
	private final IDbConsistencyChecker _dbConsistencyChecker;
	private final IMessengerLog _messengerLog;
	
	public DatabaseBean(ApplicationEventPublisher applicationEventPublisher,
			IHibernateSessionFactory hibernateSessionFactory,
			IInboundMessageQueue inboundMessageQueue,
			IOutboundMessageQueue outboundMessageQueue,
			IMessageDAO messageDAO,
			ILogMessageDAO logMessageDAO,
			IAdapterInfoDAO adapterInfoDAO,
			IDbConsistencyChecker dbConsistencyChecker,
			IMessengerLog messengerLog) {
		
		this.applicationEventPublisher = applicationEventPublisher;
		_hibernateSessionFactory = hibernateSessionFactory;
		_inboundMessageQueue = inboundMessageQueue;
		_outboundMessageQueue = outboundMessageQueue;
		_messageDAO = messageDAO;
		_logMessageDAO = logMessageDAO;
		_adapterInfoDAO = adapterInfoDAO;
		_dbConsistencyChecker = dbConsistencyChecker;
		_messengerLog = messengerLog;
	}

	@Override
	public synchronized void reconnectDatabase() throws Exception {
		try {
			shutdownDatabase();
		} catch (HibernateException e) {
			_log.error("Could not shutdown old Database connection");
			throw e;
		}

		removeDBDependedObjects();
		reinit();
	}

	private void removeDBDependedObjects() {

	}

	private void reinit() throws Exception {
		_hibernateSessionFactory.initSessionFactory();
		_log.info("verifing database structure...");
		// Runs before the DAOs and queues are initialized; a DbException here stops reinit before
		// the queues restart.
		_dbConsistencyChecker.checkConsistency();
		_logMessageDAO.init();
		_messageDAO.init();
		reinitAdapterRegistry();
		_inboundMessageQueue.init();
		_outboundMessageQueue.init();
	}
	
	/**
	 * this is called by Spring when all important properties have been set.
	 */
	@PostConstruct
	public void init() throws Exception {
		_log.info("connecting to database...");
		_hibernateSessionFactory.initSessionFactory();
		_logMessageDAO.init();
		// The returned list must not be null, since isEmpty is called on it; each id is logged to
		// the database with code 540.
		List<Long> interruptedMessages = _messageDAO.init();

		if (!interruptedMessages.isEmpty()) {
			for (Long id : interruptedMessages) {
				_messengerLog.log2db(540, id, "");
			}
		}
		
		initAdapterRegistry();
		_inboundMessageQueue.init();
		_outboundMessageQueue.init();
	}
	
	private void shutdownDatabase() throws HibernateException {
		_hibernateSessionFactory.close();
	}
	
	private void initAdapterRegistry() {
		try {
			_adapterInfoDAO.init();
			_log.info("Adapter Registry initialized.");
		} catch (Exception de1) {
			_log.fatal("AdapterRegistry Init problem:"+de1.getMessage());
		}
	}

	private void reinitAdapterRegistry() {
		try {
			_adapterInfoDAO.restoreAdapters();
			_log.info("Adapter Registry reinitialized.");
		} catch (Exception de1) {
			_log.fatal("AdapterRegistry Reinit problem:"+de1.getMessage());
		}
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ShutdownService) {
			ShutdownService shutdownEvent = (ShutdownService) event;
			
			// Only a shutdown event for this bean's own service level triggers the teardown;
			// ShutdownCompleted is published last, after the factory and both queues are shut
			// down.
			if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
				shutdownDatabase();
				_inboundMessageQueue.shutdown();
				_outboundMessageQueue.shutdown();
				applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
			}
		}		
	}

	@Override
	public ServiceLevel getServiceLevel() {
		// The level is looked up by the runtime class, so a subclass resolves its own level.
		return ServiceLevel.getServiceLevel(getClass());
	}

	@Override
	public String getServiceName() {
		return DatabaseBean.class.getSimpleName();
	}
}
