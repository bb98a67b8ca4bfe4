/*
 * Sets up Log4j for the server from its configuration bean. The constructor resolves the
 * configured log folder to a canonical file, creates it if absent, and publishes its path as the
 * LOG_FOLDER system property. It then reconfigures the logger context and applies the levels.
 * updateLogConfig maps the messenger and JDBC level names from the config onto fixed logger
 * categories, and can be called again later to reapply the current settings.
 */
package de.seldadex.xmlpipe.server;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

public class LoggingSystem implements ILoggingSystem {
	private static final String LOG4J_CATEGORY_TEST_ADAPTER = "TestAdapter";
	private static final String LOG4J_CATEGORY_HOTFOLDER = "HotFolder";
	private static final String LOG4J_CATEGORY_HTTP_ADAPTER = "de.callalor.xmlpipe.httpadapter";
	private static final String LOG4J_CATEGORY_JDBC = "JDBC";
	private static final String LOG4J_CATEGORY_LISTENER = "Listener";
	private static final String LOG4J_CATEGORY_MESSENGER = "Messenger";
	private static final String LOG4J_CATEGORY_Audit = "Audit";
	private static final String LOG4J_CATEGORY_HIBERNATE_SQL = "org.hibernate.SQL";
	private static final String LOG4J_CATEGORY_HIBERNATE_SQL_JDBC_EXTRACT = "org.hibernate.orm.jdbc.extract";
	private final IServerConfigBean serverConfig;
	private final File logFolder;
	public LoggingSystem(final IServerConfigBean serverConfig) throws IOException {
		this.serverConfig = serverConfig;
		// Canonicalising gives an absolute path with "." and ".." resolved; an IOException here
		// propagates out of the constructor.
		this.logFolder = serverConfig.getRealFile(serverConfig.getLogFolder()).getCanonicalFile();

		if (!logFolder.exists()) {
			// Also creates missing parents; the boolean result is not checked.
			logFolder.mkdirs();
		}

		// Set before reconfigure so a configuration that reads this property sees the folder when
		// it reloads.
		System.setProperty(LOG_FOLDER, logFolder.getCanonicalPath());

		final LoggerContext loggerContext = LoggerContext.getContext(false);
		// Reloading the configuration can reset levels, so updateLogConfig runs afterwards.
		loggerContext.reconfigure();

		//set log levels from the server config
		updateLogConfig();

		//write some nice header-info
		final Logger log = LogManager.getLogger(LOG4J_CATEGORY_MESSENGER);
		log.info("****************************************************************************");
		log.info("Messenger V" + Constants.getXP_VERSION() + " Init started");

	}

	@Override
	public void updateLogConfig() {
		// Level.valueOf throws IllegalArgumentException for an unknown name, aborting the update
		// and leaving later categories unchanged.
		Configurator.setLevel(LOG4J_CATEGORY_MESSENGER, Level.valueOf(serverConfig.getMessengerLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_JDBC, Level.valueOf(serverConfig.getJDBCLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_TEST_ADAPTER, Level.valueOf(serverConfig.getMessengerLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_HOTFOLDER, Level.valueOf(serverConfig.getMessengerLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_HTTP_ADAPTER, Level.valueOf(serverConfig.getMessengerLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_LISTENER, Level.valueOf(serverConfig.getMessengerLogLevel()));
		// Audit stays at INFO whatever the config says.
		Configurator.setLevel(LOG4J_CATEGORY_Audit, Level.INFO);
		Configurator.setLevel(LOG4J_CATEGORY_HIBERNATE_SQL, Level.valueOf(serverConfig.getJDBCLogLevel()));
		Configurator.setLevel(LOG4J_CATEGORY_HIBERNATE_SQL_JDBC_EXTRACT, Level.valueOf(serverConfig.getJDBCLogLevel()));
	}

	@Override
	public File getLogFolder() {
		// Fixed at construction; later config changes do not move it.
		return logFolder;
	}
}
