/*
 * Builds and holds a Hibernate SessionFactory and hands out one session per thread. The messenger
 * config supplies the connection, pool and dialect settings. Before the factory is built, a JDBC
 * connection attempt runs on a separate thread and is given at most one minute. That check can
 * also switch the isolation level to READ_COMMITTED. Custom properties from the distribution
 * config finder are applied last. The configuration, factory and thread-local are static, so every
 * instance shares them. initSessionFactory must succeed before currentSession or createNewSession
 * can open sessions.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateSessionFactory implements IHibernateSessionFactory {

    private static Log _log = LogFactory.getFactory().getInstance("Messenger.HibernateSessionFactory");

    /**
     * Constructor.
     * @param messengerConfig Configuration for Messenger.
     * @param distributionConfigFinder Configuration locator.
     */
    public HibernateSessionFactory(final IMessengerConfig messengerConfig, final IDistributionConfigFinder distributionConfigFinder) {
        _messengerConfig = messengerConfig;
        _distributionConfigFinder = distributionConfigFinder;
    }

    /**
     * Inner class to check the database connection.
     */
    private class DatabaseConnectionCheck extends Thread {
        /**
         * Set only when the attempt throws; stays null on success.
         */
        private Exception _exception;

        private volatile boolean _result = false;

        /**
         * Becomes true only when the connection's current isolation is not READ_COMMITTED and the
         * database metadata reports support for it.
         */
        private volatile boolean _changeTransactionIsolationLevel = false;

        /**
         * Set under the monitor once the attempt ends either way; the waiter uses it to tell a
         * finished attempt from a timeout.
         */
        private volatile boolean _isClosed = false;

        private final String _url;

        private final String _user;

        private final String _pass;


        private DatabaseConnectionCheck(String url, String user, String pass) {
            _url = url;
            _user = user;
            _pass = pass;
        }


        @Override
        public void run() {
            // Takes the monitor only to publish the outcome, so a waiter whose wait timed out can
            // take it back while the attempt still runs.
            {
                try {
                    // check connection for isolation level
                    _log.debug("try to connect to " + _url + " with user: " + _user);
                    // Opens a plain DriverManager connection for this check alone; the finally
                    // block closes it even when the isolation queries throw.
                    final Connection conn = DriverManager.getConnection(_url, _user, _pass);
                    try {
                        int usedTransactionIsolationLevel = conn.getTransactionIsolation();
                        if(Connection.TRANSACTION_READ_COMMITTED != usedTransactionIsolationLevel) {
                            if(conn.getMetaData().supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED)) {
                                _changeTransactionIsolationLevel = true;
                            }
                        }
                    } finally {
                        conn.close();
                    }

                    _log.trace("db connection test successful");
                    _result = true;
                } catch (Exception e) {
                    _log.error("database connection test failed:" + e);
                    _exception = e;
                }
                // notifyAll wakes the wait in initConfiguration early when the attempt finishes
                // before the timeout.
                synchronized (this) {
                    _isClosed = true;
                    this.notifyAll();
                }
            }
        }

        /**
         * @return null, if a connection was established, else the {@link Exception} thrown by the JDBC driver
         */
        private Exception getException() {
            return _exception;
        }


        private boolean isClosed() {
            return _isClosed;
        }


        private boolean getResult() {
            return _result;
        }
        public boolean changeTransactionIsolationLevel() {
            return _changeTransactionIsolationLevel;
        }
    }

    /**
     * Holds one session per thread and is shared by all instances, like the configuration and
     * factory below.
     */
    private static final ThreadLocal<Session> _threadLocal = new ThreadLocal<Session>();

    private static Configuration _cfg = null;

    /**
     * Null until initSessionFactory succeeds; after close it stays referenced but closed.
     */
    private static SessionFactory _sessionFactory;

    private final IMessengerConfig _messengerConfig;

    private final IDistributionConfigFinder _distributionConfigFinder;


    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory
     * #currentSession()
     */
    @Override
    public Session currentSession() throws HibernateException {
        Session session = _threadLocal.get();

        // Reuses this thread's session while it is open, otherwise opens and stores a new one.
        // Before the factory is built, null is stored and returned.
        if(session == null || !session.isOpen()) {
            session = _sessionFactory != null ? _sessionFactory.openSession() : null;
            _threadLocal.set(session);
        }

        return session;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PostConstruct
    public void initSessionFactory() throws HibernateException {
        // Rebuilds only when there is no factory or the previous one was closed, so repeated calls
        // after a successful init do nothing.
        if(_sessionFactory == null || _sessionFactory.isClosed()) {
            initConfiguration();
            _sessionFactory = _cfg.buildSessionFactory();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory
     * #close()
     */
    @Override
    public void close() throws HibernateException {
        // Clears only the calling thread's thread-local entry; sessions held by other threads are
        // not closed here. The factory reference is kept, which lets initSessionFactory see it as
        // closed and rebuild.
        _cfg = null;
        _threadLocal.remove();
        if(_sessionFactory != null) {
            _sessionFactory.close();
        }
    }

    /**
     * Fills a new static Configuration in this order: connection properties, timed connection
     * check, dialect and pool settings, mapping files, then custom overrides. Every exception,
     * including the timeout and a missing driver class, leaves as a HibernateException.
     */
    private void initConfiguration() {
        try {
            _cfg = new Configuration();
            String url = _messengerConfig.getDatabaseURL();
            _cfg.setProperty("hibernate.connection.url", url);

            String driverClass = _messengerConfig.getDatabaseDriver();
            // Loads the driver class so DriverManager can find it for the check below; a missing
            // class throws ClassNotFoundException.
            Class.forName(driverClass);
            _cfg.setProperty("hibernate.connection.driver_class", driverClass);

            String user = _messengerConfig.getDatabaseUser();
            _cfg.setProperty("hibernate.connection.username", user);

            String pass = _messengerConfig.getDatabasePassword();
            _cfg.setProperty("hibernate.connection.password", pass);

            int timeout = 60 * 1000; // 60 seconds
            final DatabaseConnectionCheck databaseConnectionCheck = new DatabaseConnectionCheck(url, user, pass);
            // Starting the thread while holding its monitor means it cannot reach notifyAll before
            // wait releases the monitor, so a quick result is not missed. The second block then
            // reads the flags with the monitor held again.
            synchronized (databaseConnectionCheck) {
            	databaseConnectionCheck.start();
                databaseConnectionCheck.wait(timeout); // wait at most one minute for the other thread
            }
            synchronized (databaseConnectionCheck) {
            	if(!databaseConnectionCheck.isClosed()) {
            		// did not return within one minute
            		// stop it by interrupting
            		databaseConnectionCheck.interrupt();
            		String message = "Could not open a database connection within 60 seconds.";
            		_log.error(message);
            		throw new IOException(message);
            	} else if (!databaseConnectionCheck.getResult()) {	// the connection attempt failed
            		// Rethrows the driver's exception so the catch below wraps it.
            		final Exception exception = databaseConnectionCheck.getException();
            		if (exception != null) {
            			throw exception;
            		}
            	} else {
            		// check if isolation level was set
            		if(databaseConnectionCheck.changeTransactionIsolationLevel()) {
                        // Connection.TRANSACTION_READ_COMMITTED is 2, so the property value
                        // becomes "2".
                        _cfg.setProperty("hibernate.connection.isolation", String
                                .valueOf(Connection.TRANSACTION_READ_COMMITTED));
                        _log.info("Changed transaction isolation level to TRANSACTION_READ_COMMITTED.");
                    }
            	}
            }


            String dialect = _messengerConfig.getDatabaseDialect();
            // Builds the class name from the configured dialect, e.g. "MySQL" gives
            // "org.hibernate.dialect.MySQLDialect".
            _cfg.setProperty("hibernate.dialect", "org.hibernate.dialect."
                    + dialect + "Dialect");

            // String concatenation turns the boolean into "true" or "false".
            _cfg.setProperty("hibernate.show_sql", ""
                    + _messengerConfig.isDatabaseLogSQL());
            _cfg
                    .setProperty(
                            "hibernate.connection.provider_class",
                            "de.seldadex.xmlpipe.messenger.database.ConnectionPool");
            // Pool sizes and timeout come from the messenger config and are stored as decimal
            // strings.
            _cfg.setProperty("hibernate.c3p0.max_size", ""
                    + _messengerConfig.getDatabaseMaxConnections());

            _cfg.setProperty("hibernate.c3p0.min_size", ""
                    + _messengerConfig.getDatabaseMinConnections());

            _cfg.setProperty("hibernate.c3p0.timeout", ""
                    + _messengerConfig.getDatabaseConnectionTimeout());

            _cfg.setProperty("hibernate.c3p0.validate","true");

            _cfg
                    .setProperty(
                            "hibernate.transaction.factory_class",
                            "org.hibernate.transaction.JDBCTransactionFactory");

            _cfg.setProperty("hibernate.use_outer_join", "true");

            // disable that new generator mapping
            _cfg.setProperty("hibernate.id.new_generator_mappings", "false");

            // Mapping files are loaded from the classpath; a resource that cannot be read fails
            // here and is wrapped by the catch below.
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/Conversation.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/OutboundQueue.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/AdapterInfo.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/InboundQueue.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/MessageLog.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/Mdndata.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/Message.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/LogMessage.hbm.xml");
            _cfg
                    .addResource(
                            "de/seldadex/xmlpipe/messenger/database/hibernate/FileRef.hbm.xml");
            // Runs last, so custom properties replace any value set above, including the
            // connection credentials.
            setCustomHibernateProperties();
        } catch (final Exception e) {
            throw new HibernateException(
                    "could not initialize database access: ", e);
        }
    }

    /**
     * Sets the custom Hibernate properties provided by the distribution
     * config finder.
     */
    private void setCustomHibernateProperties() {
        try {
            // An IOException from loading the properties is only logged, and the settings above
            // stay in effect. Other exceptions, such as a ClassCastException for a non-String key
            // or value, reach the catch in initConfiguration.
            final Properties properties = _distributionConfigFinder.getCustomHibernateProperties();

            for(final Map.Entry<Object, Object> entry : properties.entrySet()) {
                final String key = (String) entry.getKey();
                final String value = (String) entry.getValue();
                _cfg.setProperty(key, value);
                // do not write passwords to the log
                final String loggedValue = key != null && key.toLowerCase().contains("password") ? "****" : value;
                _log.warn("Overwritten the hibernate property '" + key
                        + "' with the value '" + loggedValue + "'.");
            }
        } catch (final IOException e) {
            _log.warn("Could not set custom hibernate properties: "
                    + e.toString());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory
     * #closeSession()
     */
    @Override
    public void closeSession() throws HibernateException {

        final Session session = _threadLocal.get();
        // Clears the slot before closing, so a later currentSession on this thread opens a fresh
        // session even if close throws.
        _threadLocal.set(null);
        if(session != null) {
            session.close();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory
     * #createNewSession()
     */
    @Override
    public Session createNewSession() {
        // The session is not stored in the thread-local, so closeSession never closes it and the
        // caller must. initSessionFactory has to have built the factory first.
        return _sessionFactory.openSession();
    }
}
