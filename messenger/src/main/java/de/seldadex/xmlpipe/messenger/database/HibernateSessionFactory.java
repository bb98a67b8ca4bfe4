/*
 * Builds the messenger's JPA/Hibernate access from a DatabaseConfig in three ordered steps. First,
 * a background thread probes the database over plain JDBC with a 60-second limit, recording
 * product, driver, version and whether READ_COMMITTED must be forced. Next, Liquibase updates run
 * through DBUpdateTools. Only then is the EntityManagerFactory created with Hikari pool settings
 * and optional overrides from a hibernate.properties resource. The SessionFactory and the
 * unsupported-database flag are static and shared by all instances, while the EntityManagerFactory
 * and detected database details belong to each instance.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.config.DatabaseType;
import de.seldadex.xmlpipe.config.SupportedDatabase;
import de.seldadex.xmlpipe.util.IOUtil;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.TimeZoneStorageType;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.jpa.HibernatePersistenceProvider;

public class HibernateSessionFactory implements IHibernateSessionFactory {

	private static final Logger _log = LogManager.getLogger("Messenger.HibernateSessionFactory");
	private EntityManagerFactory _entityManagerFactory;

	public static final String CUSTOM_HIBERNATE_PROPERTIES_FILE = "hibernate.properties";
	/**
	 * Static, so once any instance has built it, initSessionFactory on other instances skips
	 * initialization unless it was closed; it is obtained by unwrapping an instance's
	 * EntityManagerFactory.
	 */
	private static SessionFactory _sessionFactory;
	/**
	 * Written by the probe thread when SupportedDatabase rejects the server's version, and read by
	 * any thread through isUnsupportedDatabaseUsed; nothing here resets it.
	 */
	private static volatile boolean unsupportedDatabaseUsed;

	private final DatabaseConfig databaseConfig;

	private DatabaseType databaseType;

	private String databaseDriver;

	private String databaseVersion;

	public HibernateSessionFactory(DatabaseConfig databaseConfig) {
		this.databaseConfig = databaseConfig;
	}

	/**
	 * Runs the JDBC probe on its own thread so the caller can give up after a bounded wait;
	 * results sit in volatile fields that the caller reads after completion is signalled through
	 * _isClosed.
	 */
	private static class DatabaseConnectionCheck extends Thread {

		private Exception _exception;

		private volatile boolean _result = false;

		private volatile DatabaseType databaseType;

		private volatile String driverInfo;

		private volatile String databaseVersion;

		private volatile boolean _changeTransactionIsolationLevel = false;
		private volatile boolean _isClosed = false;

		private final String _url;
		private final String _user;
		private final String _pass;

		private DatabaseConnectionCheck(final String url, final String user, final String pass) {
			_url = url;
			_user = user;
			_pass = pass;
		}

		@Override
		public void run() {
			// The monitor is taken only to publish the outcome. The caller starts this thread while
			// holding it, so notifyAll cannot fire before the caller is waiting.
			{
				_log.debug("try to connect to {} with user: {}", _url, _user);
				try (Connection conn = DriverManager.getConnection(_url, _user, _pass)) {
					int usedTransactionIsolationLevel = conn.getTransactionIsolation();
					// A switch is requested only when the current level differs and the driver
					// reports READ_COMMITTED as supported; the caller then hands it to Hibernate
					// as hibernate.connection.isolation.
					if (Connection.TRANSACTION_READ_COMMITTED != usedTransactionIsolationLevel && conn.getMetaData().supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED)) {
						_changeTransactionIsolationLevel = true;
					}

					DatabaseMetaData meta = conn.getMetaData();
					_log.info("connected to database: {}:{} {}:{}",
							meta.getDatabaseProductName(), meta.getDatabaseProductVersion(),
							meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion());

					_log.info("database driver: {}:{} {}:{}", meta.getDriverName(), meta.getDriverVersion(), meta.getDriverMajorVersion(), meta.getDriverMinorVersion());

					driverInfo = meta.getDriverName() + " " + meta.getDriverVersion();
					databaseVersion = meta.getDatabaseProductVersion();

					try {
						databaseType = DatabaseType.create(meta.getDatabaseProductName());
					}
					catch (IllegalArgumentException e)
					{
						throw new DbException(-1, "Unsupported database detected: "+meta.getDatabaseProductName(), e );
					}

					// Called only for its exception: an IllegalArgumentException here marks a
					// recognised product at an unlisted version, which is handled below as
					// unsupported but usable.
					SupportedDatabase.valueOf(databaseType, meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion());

					_result = true;
				}
				catch (IllegalArgumentException e)
				{
					_log.warn( "UNSUPPORTED DATABASE in use" );
					unsupportedDatabaseUsed = true;
					// Still counted as success so startup continues; only the static flag records
					// the problem.
					_result = true;
				}
				catch (Exception e)
				{
					_log.error("database connection test failed due to {}:{}", e.getClass().getName(), e.getMessage(), e);
					_exception = e;
				}
				// _isClosed is set on success and failure alike, so the caller can tell a finished
				// probe from a timeout.
				synchronized (this) {
					_isClosed = true;
					notifyAll();
				}
			}
		}

		private Exception getException() {
			return _exception;
		}

		private boolean isClosed() {
			return _isClosed;
		}

		private boolean getResult() {
			return _result;
		}

		private DatabaseType getDatabaseType() {
			return databaseType;
		}

		private String getDriverInfo() {
			return driverInfo;
		}

		private String getDatabaseVersion() {
			return databaseVersion;
		}

		public boolean changeTransactionIsolationLevel() {
			return _changeTransactionIsolationLevel;
		}
	}

	/**
	 * Does nothing while the shared static SessionFactory is open, so repeated calls or several
	 * instances build it once.
	 */
	@PostConstruct
	public void initSessionFactory() throws HibernateException {
		if (_sessionFactory == null || _sessionFactory.isClosed()) {
			initEntityManager();
		}
	}

	/**
	 * Nulling both references lets a later initSessionFactory call see the closed state and
	 * rebuild.
	 */
	public void close() throws HibernateException {
		if (_entityManagerFactory != null) {
			_entityManagerFactory.close();
			_entityManagerFactory = null;
		}
		if (_sessionFactory != null) {
			_sessionFactory.close();
			_sessionFactory = null;
		}
	}

	private void initEntityManager() {
		try {
			Map<String, Object> properties = new HashMap<>();
			var url = databaseConfig.getUrl();
			properties.put( "jakarta.persistence.jdbc.url", url );
			var user = databaseConfig.getUsername();
			properties.put( "jakarta.persistence.jdbc.user", user );
			var pass = databaseConfig.getPassword();
			properties.put( "jakarta.persistence.jdbc.password", pass );
			int timeout = 60000;
			var databaseConnectionCheck = new DatabaseConnectionCheck(url, user, pass);
			// Starting the thread while holding its monitor means the notifyAll in run can only
			// happen after wait has released the monitor, so the signal is not lost.
			synchronized (databaseConnectionCheck) {
				databaseConnectionCheck.start();
				databaseConnectionCheck.wait(60000);
				// Completion is judged by isClosed, not by wait returning; if the flag is still
				// false after 60000 ms the probe is interrupted and initialization aborts.
				if (!databaseConnectionCheck.isClosed()) {
					databaseConnectionCheck.interrupt();
					_log.error("Could not open a database connection within 60 seconds.");
					throw new IOException("Could not open a database connection within 60 seconds.");
				}
				// A failed probe rethrows its own exception, which the outer catch wraps in a
				// HibernateException.
				if (!databaseConnectionCheck.getResult()) {
					Exception exception = databaseConnectionCheck.getException();
					if (exception != null) {
						throw exception;
					}
				}
				else {
					if (databaseConnectionCheck.changeTransactionIsolationLevel()) {
						properties.put("hibernate.connection.isolation", String.valueOf(Connection.TRANSACTION_READ_COMMITTED));
						_log.info("Changed transaction isolation level to TRANSACTION_READ_COMMITTED.");
					}
				}
				// Copied after either outcome; when SupportedDatabase rejects the version, the
				// probe has already filled all three values.
				databaseType = databaseConnectionCheck.getDatabaseType();
				databaseDriver = databaseConnectionCheck.getDriverInfo();
				databaseVersion = databaseConnectionCheck.getDatabaseVersion();
				_log.info("Using explicit sequence generators with allocationSize=1 for database: {}", databaseType);
			}
			// Migration runs before Hibernate starts, so the entity mappings are built against the
			// updated schema.
			_log.info("Starting Liquibase database update");
			var dbUpdateTools = new DBUpdateTools(false, url, user, pass);
			dbUpdateTools.updateDB();
			_log.info("Starting Hibernate SessionFactory initialization");
			properties.put("hibernate.connection.provider_class", ConnectionPool.class.getName());
			// A random suffix gives each initialization a distinct pool name, for example after
			// close and re-initialization.
			properties.put("hibernate.hikari.poolName", "XP_DB_ConnectionPool_" + UUID.randomUUID());
			// The configured value is multiplied by 1000 to get milliseconds, e.g. 30 becomes
			// "30000".
			properties.put("hibernate.hikari.idleTimeout", String.valueOf(databaseConfig.getConnectionTimeout() * 1000L));
			properties.put("hibernate.hikari.keepaliveTime", String.valueOf(60000));
			properties.put("hibernate.hikari.minimumIdle", String.valueOf(databaseConfig.getMinConnections()));
			properties.put("hibernate.hikari.maximumPoolSize", String.valueOf(databaseConfig.getMaxConnections()));
			properties.put("hibernate.id.new_generator_mappings", "true");
			properties.put("hibernate.timezone.default_storage", TimeZoneStorageType.NORMALIZE_UTC);
			properties.put("hibernate.jdbc.batch_size", "50");
			properties.put("hibernate.order_inserts", "true");
			properties.put("hibernate.order_updates", "true");
			// The inspector that inserts index hints is registered only for Oracle; other
			// databases receive Hibernate's SQL unchanged.
			if (databaseType == DatabaseType.ORACLE)
				properties.put("hibernate.session_factory.statement_inspector", OracleQueryHints.class.getName());

			// Applied last, so entries from hibernate.properties override any setting above.
			setCustomHibernateProperties(properties);

			_entityManagerFactory = new HibernatePersistenceProvider().createContainerEntityManagerFactory(new MessengerPersistenceUnitInfo(), properties);
			_sessionFactory = _entityManagerFactory.unwrap(SessionFactory.class);
			// The cast to SessionFactoryImpl is needed only to read the resolved dialect for
			// logging.
			Dialect dialect = ((SessionFactoryImpl)_sessionFactory).getJdbcServices().getDialect();
			_log.info("Database dialect used is: {}", dialect);
		}
		catch (Exception e) {
			throw new HibernateException("could not initialize database access: ", e);
		}
	}

	public DatabaseType getDatabaseType() {
		return databaseType;
	}

	public String getDatabaseDriver() {
		return databaseDriver;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	/**
	 * Keys and values are cast to String, which is what Properties.load produces. A read failure
	 * only logs a warning and keeps the defaults.
	 */
	private void setCustomHibernateProperties(Map<String, Object> propertiesMap) {
		try {
			Properties properties = getCustomHibernateProperties();
			for(Map.Entry<Object,Object> entry : properties.entrySet()) {
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				propertiesMap.put(key, value);
				_log.warn("Overwritten the hibernate property '{}' with the value '{}'.", key, value);
			}
		} catch (IOException e) {
			_log.warn("Could not set custom hibernate properties: {}", e.toString());
		}
	}

	/**
	 * Returns an empty Properties when the resource lookup fails or finds nothing. An error while
	 * opening or reading a found resource propagates, and the stream is closed in every case.
	 */
	public Properties getCustomHibernateProperties() throws IOException {
		final Properties properties = new Properties();
		InputStream in = null;
		URL url = null;
		try {
			try {
				url = IOUtil.getResourceURL(CUSTOM_HIBERNATE_PROPERTIES_FILE, LogFactory.getLog("Messenger.HibernateSessionFactory"));
			} catch (IOException e) {
				_log.debug(e.getMessage());
			}
			if (url != null) {
				_log.info("Found hibernate configuration file '" + CUSTOM_HIBERNATE_PROPERTIES_FILE + "': " + url);
				in = url.openStream();
				properties.load(in);
			}
		} finally {
			IOUtil.closeStreamQuietly(in);
		}
		return properties;
	}

	@Override
	public Session createNewSession() {
		return _sessionFactory.openSession();
	}

	@Override
	public boolean isUnsupportedDatabaseUsed() {
		return unsupportedDatabaseUsed;
	}

	/**
	 * Uses this instance's EntityManagerFactory and returns the manager wrapped in
	 * AutoCloseableEntityManager.
	 */
	public EntityManager createNewEntityManager() {
		return wrap(_entityManagerFactory.createEntityManager());
	}

	private EntityManager wrap(final EntityManager entityManager) 	{
		return new AutoCloseableEntityManager(entityManager);
	}
}
