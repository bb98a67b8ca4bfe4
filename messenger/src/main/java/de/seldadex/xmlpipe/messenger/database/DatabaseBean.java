/*
 * Startup and reconnection of the Messenger's database access, with a flag telling callers whether
 * the database can be used. init runs once after construction: it prepares the log DAO, restarts
 * message handling with the list of messengers regarded as stopped, writes a log entry for each
 * interrupted message it gets back, loads the adapter registry and sets the flag.
 * reconnectDatabase clears the flag, closes the Hibernate session factory, rebuilds it, checks
 * consistency, repeats the DAO setup, restores adapters through the gateway, and sets the flag
 * again only if all of that got through.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.callalor.api.AdapterGateway;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import jakarta.annotation.PostConstruct;

import java.time.OffsetDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;

public class DatabaseBean {
    private static final Logger _log = LogManager.getLogger("Messenger.DatabaseBean");
    private final HibernateSessionFactory _hibernateSessionFactory;
    private final MessageDAO _messageDAO;
    private final LogMessageDAO _logMessageDAO;
    private final AdapterInfoDAO _adapterInfoDAO;
    private final AdapterGateway _adapterGateway;
    private final MessengerActivationDAO _messengerActivationDAO;
    private final MessengerConfig _messengerConfig;
    private final DbConsistencyChecker _dbConsistencyChecker;
    private final MessengerLog _messengerLog;
    private final ReferenceDateTask referenceDateTask;
    /**
     * Starts false and is set true at the end of init or a successful reconnect; a failed
     * reconnect leaves it false.
     */
    private final AtomicBoolean isAvailable = new AtomicBoolean(false);

    public DatabaseBean(final HibernateSessionFactory hibernateSessionFactory,
                        final MessageDAO messageDAO,
                        final LogMessageDAO logMessageDAO,
                        final AdapterInfoDAO adapterInfoDAO,
                        MessengerActivationDAO messengerActivationDAO,
                        MessengerConfig messengerConfig,
                        final DbConsistencyChecker dbConsistencyChecker,
                        final MessengerLog messengerLog,
                        ReferenceDateTask referenceDateTask,
                        AdapterGateway adapterGateway) {
        _hibernateSessionFactory = hibernateSessionFactory;
        _messageDAO = messageDAO;
        _logMessageDAO = logMessageDAO;
        _adapterInfoDAO = adapterInfoDAO;
        _adapterGateway = adapterGateway;
        _messengerActivationDAO = messengerActivationDAO;
        _messengerConfig = messengerConfig;
        _dbConsistencyChecker = dbConsistencyChecker;
        _messengerLog = messengerLog;
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Closes the current database connection and initialises the database access again.
     * 
     * @throws HibernateException if the old connection can't be shut down
     */
    public synchronized void reconnectDatabase() throws Exception {
        // Cleared before the shutdown so callers see the database as unavailable for the whole
        // reconnect, including when it throws.
        isAvailable.set(false);
        try {
            shutdownDatabase(); // shutdown old connection
        } catch (HibernateException e) {
            _log.error("Could not shutdown old Database connection");
            throw e;
        }

        reinit();
        isAvailable.set(true);
        _log.info("Successfully connected to Database");
    }

    private void reinit() throws Exception {
        try {
            // The session factory is rebuilt first because the consistency check and DAO
            // initialisation after it run against the new factory.
            _hibernateSessionFactory.initSessionFactory(); // refresh SessionFactory
            _log.info("verifying database structure...");
            _dbConsistencyChecker.checkConsistency();
            _logMessageDAO.init();
            // The list of interrupted message ids returned here is dropped, so unlike init a
            // reconnect writes no interruption log entries.
            initMessageDAO();
            reinitAdapterRegistry();
        } catch (Exception e) {
            _log.error("Can't initialise database connection: " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * A messenger counts as stopped if it is this instance, has no heartbeat, or its last
     * heartbeat plus 2 minutes is before the reference time. Example: now 10:05, heartbeat 10:02
     * gives 10:04, before now, so stopped; heartbeat 10:04 gives 10:06, still running.
     */
    private List<Long> initMessageDAO() throws Exception {
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
        List<Integer> stoppedMessengerIds = _messengerActivationDAO.loadAllMessengerActivations().stream()
               .filter(messengerActivation -> (_messengerConfig.getMessengerId() == messengerActivation.getMessengerId())
                           || messengerActivation.getLastHeartBeat() == null
                           || messengerActivation.getLastHeartBeat().plusMinutes(2).isBefore(now))
            .map(MessengerActivation::getMessengerId).toList();
        return _messageDAO.init(now, stoppedMessengerIds, _messengerConfig.getMessengerId());
    }

    @PostConstruct
    public void init() throws Exception {
        _log.info("connecting to database...");
        _logMessageDAO.init();
        // Must follow the log DAO init, since each id it returns is written through the database
        // log as an unexpected processing interruption.
        List<Long> interruptedMessages = initMessageDAO();
        if (!interruptedMessages.isEmpty()) {
            Iterator<Long> iterator = interruptedMessages.iterator();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_UNEXPECTED_MESSAGE_PROCESSING_INTERRUPTION, id, "");
            }
        }
        // Adapter errors are caught and logged, so the database is still marked available even if
        // the registry failed.
        initAdapterRegistry();
        isAvailable.set(true);
    }

    public void shutdownDatabase() throws HibernateException {
        _hibernateSessionFactory.close();
    }

    /**
     * Used only at startup; the reconnect path restores adapters through the gateway instead.
     */
    private void initAdapterRegistry() {
        try {
            _adapterInfoDAO.init();
            _log.info("Adapter Registry initialized.");
        } catch (Exception e) {
            _log.fatal("AdapterRegistry Init problem:" + e.getMessage(), e);
        }
    }

    private void reinitAdapterRegistry() {
        try {
            _adapterGateway.restoreAdapters();
            _log.info("Adapter Registry reinitialized.");
        } catch (Exception e) {
            _log.fatal("AdapterRegistry Reinit problem:" + e.getMessage(), e);
        }
    }

    /**
     * Lock-free read of the flag, so it can be queried while a synchronized reconnect is in
     * progress.
     */
    public boolean isDatabaseAvailable() {
        return isAvailable.get();
    }
}
