/*
 * Runs an embedded HSQL database server on a daemon thread, but only when the configured dialect
 * is HSQL. The constructor resolves the database directory and credentials and builds the server
 * properties. start, invoked after construction, launches run, which starts the server and polls
 * each second until it is offline. shutdown sends SHUTDOWN COMPACT over JDBC and falls back to
 * stopping the server directly. Startup and shutdown events for this service level trigger the
 * matching completion events.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import jakarta.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.Server;
import org.hsqldb.lib.FileUtil;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.ServerAcl;
import org.hsqldb.server.ServerConfiguration;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class HSQLDbStartThread extends Thread implements IServiceProvider,
		IDbStartThread {
	/**
	 * These are server state codes: dbIsReady checks for ONLINE, and run stops polling at OFFLINE.
	 */
	private static final int ONLINE = 1;
	private static final int OFFLINE = 16;
	private static Log _log = LogFactory.getFactory().getInstance(
			"Messenger.HSQLDbStartThread");
	/**
	 * When this is false, the constructor returns early, leaving the location, credentials and
	 * _server unset, and run exits at once.
	 */
	private boolean _needHSQL;
	private File _dbLocation;
	private Server _server;
	private String _url;
	private String _user;
	private String _password;
	/**
	 * run sets this once the server has started, and shutdown does nothing while it is false.
	 */
	private boolean _running;
	private final ApplicationEventPublisher applicationEventPublisher;

	public HSQLDbStartThread(IServerConfigBean serverConfiguration, IMessengerConfig messengerConfig, ApplicationEventPublisher applicationEventPublisher) throws DbException {
		super("HSQLdbThread");
		this.applicationEventPublisher = applicationEventPublisher;
		setDaemon(true);
		try {
			if (!"HSQL".equals(messengerConfig.getDatabaseDialect())) {
				_needHSQL = false;
				return;
			}
			_needHSQL = true;
		} catch (Exception je) {
			throw new DbException(13000,
					"Could not load database configuration. " + je.toString());
		}
		try {
			_dbLocation = new File(serverConfiguration.getRealFile("$PONTONXP_HOME"),
					"database" + File.separator + "xpmsglog");
			_log.info("Starting up HSQL Database located at " + _dbLocation);
		} catch (IOException ioe) {
			throw new DbException(13000,
					"Unable to determine database location. " + ioe.toString());
		}
		try {
			_url = messengerConfig.getDatabaseURL();
			_user = messengerConfig.getDatabaseUser();
			_password = messengerConfig.getDatabasePassword();
		} catch (Exception je) {
			throw new DbException(13000,
					"Could not load database configuration. " + je.toString());
		}

		// These arguments set the database path and disable System.exit. They are merged over the
		// file properties below.
		String args[] = new String[4];
		args[0] = "-database";
		args[1] = _dbLocation.getAbsolutePath();
		args[2] = "-no_system_exit";
		args[3] = "true";

		HsqlProperties srvProps = null;
		try {
			InputStream serverStream = null;
			serverStream = this.getClass().getClassLoader()
					.getResourceAsStream("server.properties");
			// A missing classpath resource becomes an IOException, so the catch falls back to
			// properties read from the path "server".
			if (serverStream == null) {
				throw new IOException("not found");
			}
			Properties prop = new Properties();
			prop.load(serverStream);
			serverStream.close();
			srvProps = new HsqlProperties(prop);
		} catch (IOException e) {
			String path = FileUtil.getFileUtil()
					.canonicalOrAbsolutePath("server");
			srvProps = ServerConfiguration.getPropertiesFromFile(
					1, path, "");
		}

		// If no properties file was found, an empty property set is used instead.
		HsqlProperties finalProps = (srvProps != null) ? srvProps : new HsqlProperties();

		HsqlProperties argProps = HsqlProperties.argArrayToProps(args, "server");

		if (argProps != null) {
			finalProps.addProperties(argProps);
		}
		ServerConfiguration.translateDefaultDatabaseProperty(finalProps);
		ServerConfiguration.translateDefaultNoSystemExitProperty(finalProps);

		try {
			_server = new Server();
			_server.setProperties(finalProps);
		} catch (IOException | ServerAcl.AclFormatException e) {
			throw new DbException(13000,
					"Could not initialize HSQL database. " + e.toString());
		}

	}

	/**
	 * Runs after construction, so the thread begins without an explicit caller. A second call
	 * makes Thread.start throw IllegalThreadStateException.
	 */
	@PostConstruct
	public synchronized void start() {
		super.start();
	}

	public void run() {
		if (!_needHSQL) {
			return;
		}
		_server.start();
		_running = true;
		try {

			// Keeps the thread alive until the server reports OFFLINE, and an interrupt ends the
			// wait early.
			while (_server.getState() != OFFLINE) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			//ignore
		}

	}

	/**
	 * Shutdown XpMessenger-DB
	 */
	public synchronized void shutdown() {
		if (!_running) {
			return;
		}
		Connection con = null;
		Statement stmt = null;
		try {
			// Loads the HSQL JDBC driver
			Class.forName("org.hsqldb.jdbcDriver").newInstance();
			con = DriverManager.getConnection(_url, _user, _password);
			stmt = con.createStatement();
			// After the database shuts down, join waits up to 2000 ms for run to see OFFLINE and
			// return.
			stmt.execute("SHUTDOWN COMPACT");
			con.close();
			System.out.println("Waiting for DB Shutdown");
			try {
				this.join(2000);
			} catch (InterruptedException ie) {
				// ignore
			}
			// Cleared only once the database is down, so a failed attempt can be repeated.
			_running = false;
		} catch (Exception e) {
			// Any failure, such as a missing driver or a refused connection, ends in a direct
			// server stop.
			_log.error("HSQL database shutdown failed, stopping server directly. " + e.toString());
			_server.shutdown();
			_running = false;
		} finally {
			try {
				// stmt or con may still be null if the failure came early. Those exceptions are
				// swallowed, as is the repeated close of con.
				stmt.close();
			} catch (Exception e) {
			}
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		System.out.println("DB Shutdown completed");
	}

	public boolean dbIsReady() {
		// Ready also covers a recorded server error, so a waiter stops waiting and can read
		// getDbError.
		return (_server.getState() == ONLINE || _server
				.getServerError() != null);
	}

	public Throwable getDbError() {
		return _server.getServerError();
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof StartupService) {
			StartupService startupEvent = (StartupService) event;
			// Only events at this class's own service level are handled. For a shutdown event, the
			// database is stopped before completion is reported.
			if (getServiceLevel() == startupEvent.getServiceLevel()) {
				applicationEventPublisher.publishEvent(new StartupCompleted(this));
			}
		} else if (event instanceof ShutdownService) {
			ShutdownService shutdownEvent = (ShutdownService) event;
			if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
				shutdown();
				applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
			}
		}
	}

	@Override
	public ServiceLevel getServiceLevel() {
		return ServiceLevel.getServiceLevel(this.getClass());
	}

	@Override
	public String getServiceName() {
		return "HSQLDBStartThread";
	}
}
