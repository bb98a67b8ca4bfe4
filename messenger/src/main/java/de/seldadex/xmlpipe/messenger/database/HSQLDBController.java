/*
 * Starts an embedded HSQLDB server when the configured JDBC URL uses the hsqldb scheme, and later
 * stops it after a defragmenting checkpoint. The constructor decides once whether HSQL is needed;
 * if not, the instance does nothing and shutdown returns at once. Server properties come from a
 * classpath server.properties, else a "server" file, else defaults, with the database path and
 * no_system_exit always forced. shutdown is synchronized and reads the server, so it relies on a
 * constructor that completed.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.DatabaseConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Objects;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.io.IoBuilder;
import org.hsqldb.Server;
import org.hsqldb.lib.FileUtil;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.ServerConfiguration;

public class HSQLDBController
{
    private static final Logger LOGGER = LogManager.getLogger("Messenger." + HSQLDBController.class.getName());

    /**
     * When this is false, every other instance field stays null.
     */
    private final boolean needHSQL;

    private File dbLocation;

    private Server server;

    private String url;

    private String user;

    private String password;

    public HSQLDBController(final DatabaseConfig databaseConfig) throws DbException
    {
        try
        {
            // A URL beginning with, say, "jdbc:postgresql:" sets needHSQL to false and returns
            // here without starting anything.
            if (databaseConfig.getUrl().startsWith("jdbc:hsqldb:"))
            {
                needHSQL = true;
            }
            else
            {
                needHSQL = false;
                return;
            }
        }
        catch (final Exception je)
        {
            // Any error while reading the configuration, such as a null URL, becomes DbException
            // 13000, with the exception's text appended.
            throw new DbException(13000, "Could not load database configuration. " + je);
        }

        // The relative path data/database/xpmsglog is resolved against the process working
        // directory.
        dbLocation = Paths.get("data", "database", "xpmsglog").toFile();

        LOGGER.info("Starting up HSQL Database located at {}", dbLocation);

        try
        {
            url = databaseConfig.getUrl();
            user = databaseConfig.getUsername();
            password = databaseConfig.getPassword();

            HsqlProperties hsqlproperties = null;
        }
        catch (final Exception je)
        {
            throw new DbException(13000, "Could not load database configuration. " + je);
        }

        {
            HsqlProperties serverProperties;
            // A missing resource yields a null stream, so Properties.load throws and the fallback
            // below also covers that case.
            try (InputStream serverStream = getClass().getClassLoader().getResourceAsStream("server.properties"))
            {
                final Properties prop = new Properties();
                prop.load(serverStream);
                serverProperties = new HsqlProperties(prop);
            }
            catch (final Exception e)
            {
                // fall back to a "server" properties file or to defaults
                final String path = FileUtil.getFileUtil().canonicalOrAbsolutePath("server");
                serverProperties = ServerConfiguration.getPropertiesFromFile(1, path, "");
                // When the file lookup yields nothing, empty properties are used, so the two
                // forced settings below are the whole configuration.
                if (Objects.isNull(serverProperties))
                {
                    serverProperties = new HsqlProperties();
                }
            }

            // These two settings override whatever the properties source gave. no_system_exit
            // stops a server shutdown from exiting the JVM. A database that does not exist yet is
            // created with the configured user as its admin.
            serverProperties.setProperty("server.database", dbLocation.getAbsolutePath() + ";user=" + user + ";password=" + password);

            serverProperties.setProperty("server.no_system_exit", "true");

            // These translations run after the setProperty calls so that the forced values are the
            // ones translated.
            ServerConfiguration.translateDefaultDatabaseProperty(serverProperties);

            ServerConfiguration.translateDefaultNoSystemExitProperty(serverProperties);

            try
            {
                server = new Server();
                server.setErrWriter(IoBuilder.forLogger(LOGGER).setLevel(Level.ERROR).buildPrintWriter());
                server.setLogWriter(IoBuilder.forLogger(LOGGER).setLevel(Level.INFO).buildPrintWriter());
                server.setProperties(serverProperties);
                server.start();

                // start() can fail without throwing, so the stored server error is rethrown here
                // to be wrapped as DbException 13000.
                final Throwable dbError = server.getServerError();

                if (dbError != null)
                {
                    throw dbError;
                }
            }
            catch (final Throwable e)
            {
                // Catching Throwable also turns JVM Errors raised during startup into DbException.
                throw new DbException(13000, "Could not initialize HSQL database. " + e);
            }
        }
    }

    /**
     * The early returns make repeated calls, or calls after the server has stopped, do nothing.
     */
    public synchronized void shutdown()
    {
        if (!needHSQL)
        {
            return;
        }
        if (server.isNotRunning())
        {
            return;
        }

        Connection con = null;
        Statement stmt = null;
        try
        {
            LOGGER.info("Waiting for DB compression");

            // This uses the same URL and credentials the server database was set up with, so
            // CHECKPOINT DEFRAG compacts the database files before they are closed.
            con = DriverManager.getConnection(url, user, password);
            stmt = con.createStatement();
            stmt.execute("CHECKPOINT DEFRAG");

            con.close();

            LOGGER.info("Waiting for DB Shutdown");
            server.shutdown();

        }
        catch (final Exception e)
        {
            // If compaction fails, the server is still stopped if it is running, so shutdown goes
            // ahead without it.
            LOGGER.error("DB compression failed, shutting down without it", e);
            if (!server.isNotRunning())
            {
                server.shutdown();
            }
        }
        finally
        {
            // con or stmt may still be null if connecting failed. Errors here are ignored,
            // including closing con a second time.
            try
            {
                stmt.close();
            }
            catch (final Exception e)
            {
            }
            try
            {
                con.close();
            }
            catch (final Exception e)
            {
            }
        }
        // Logged on every path past the early returns, including when compaction failed.
        LOGGER.info("DB Shutdown completed");
    }

}
