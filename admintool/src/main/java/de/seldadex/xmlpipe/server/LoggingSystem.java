/*
 * Prepares logging for the server at construction. The configured log folder is resolved to a
 * canonical path, created when missing, and published as the LOG_FOLDER system property. log4j2 is
 * then reconfigured so its file appenders read that property. Per-category levels are applied from
 * the server config through updateLogConfig, and a startup banner is written to the Messenger
 * category.
 */
package de.seldadex.xmlpipe.server;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

public class LoggingSystem implements ILoggingSystem {
    private static final String LOG4J_CATEGORY_TEST_ADAPTER = "TestAdapter";

    private static final String LOG4J_CATEGORY_HOTFOLDER = "HotFolder";

    private static final String LOG4J_CATEGORY_JDBC = "JDBC";

    private static final String LOG4J_CATEGORY_LISTENER = "Listener";

    private static final String LOG4J_CATEGORY_MESSENGER = "Messenger";

    private static final String LOG4J_CATEGORY_Audit = "Audit";

    /**
     * Source of the level names, read again on every updateLogConfig call.
     */
    private final IServerConfigBean serverConfig;

    private final File logFolder;

    public LoggingSystem(final IServerConfigBean serverConfig) throws IOException {
        super();
        this.serverConfig = serverConfig;

        // create the log folder if it does not exist
        logFolder = serverConfig.getRealFile(serverConfig.getLogFolder()).getCanonicalFile();
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }

        // set the log folder property for the file appenders property
        System.setProperty(LOG_FOLDER, logFolder.getCanonicalPath());

        // force reload of the log4j2 settings
        LoggerContext loggerContext = LoggerContext.getContext(false);
        // The reload comes after LOG_FOLDER is set, so the reloaded appenders see the new folder.
        loggerContext.reconfigure();

        // Runs before the banner, so the two info lines below already obey the configured
        // Messenger level.
        updateLogConfig();

        // Logging starts
        final Log log = LogFactory.getLog(LOG4J_CATEGORY_MESSENGER);

        log.info("****************************************************************************");
        log.info("Messenger V" + Constants.getXP_VERSION() + " Init started");
    }

    @Override
    public void updateLogConfig() {

        // Level.valueOf trims and upper-cases the name, so "info" becomes INFO. It throws an
        // IllegalArgumentException for unknown names, so a bad level string in the config aborts
        // construction.
        Configurator.setLevel("Messenger", Level.valueOf(serverConfig.getMessengerLogLevel()));

        Configurator.setLevel("JDBC", Level.valueOf(serverConfig.getJDBCLogLevel()));
        // Only JDBC has its own level; the test adapter, hot folder, listener and audit categories
        // all follow the messenger level.
        Configurator.setLevel(LOG4J_CATEGORY_TEST_ADAPTER, Level.valueOf(serverConfig.getMessengerLogLevel()));
        Configurator.setLevel(LOG4J_CATEGORY_HOTFOLDER, Level.valueOf(serverConfig.getMessengerLogLevel()));
        Configurator.setLevel(LOG4J_CATEGORY_LISTENER, Level.valueOf(serverConfig.getMessengerLogLevel()));
        Configurator.setLevel(LOG4J_CATEGORY_Audit, Level.valueOf(serverConfig.getMessengerLogLevel()));
    }

    @Override
    public File getLogFolder() {
        return logFolder;
    }

}
