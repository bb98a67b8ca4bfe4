package de.seldadex.xmlpipe.messenger.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;

import de.seldadex.common.log.LogPrintWriter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.engine.jdbc.connections.internal.ConnectionProviderInitiator;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.internal.util.ReflectHelper;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.UnknownUnwrapTypeException;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.Stoppable;

/**
 * Provides database connections from a c3p0 pool.
 */
@SuppressWarnings("all")
public class ConnectionPool implements ConnectionProvider, Stoppable, Configurable
{

    /**
     * Static, so all instances share one logger and one pool. getDataSource and the count methods
     * always see the most recently configured pool.
     */
    private static Log _log;
    private static PooledDataSource _pooled;

    /**
     * Level enforced on every connection handed out by getConnection.
     */
    private int _isolationLevel;

    public ConnectionPool()
    {
        // Created only once, by the first instance.
        if (_log == null)
        {
            // this require that logging has already been configured !!!
            _log = LogFactory.getFactory().getInstance("JDBC.ConnectionPool");
        }
        if (_pooled != null)
        {
            // destroys a pool left over from a previous instance
            try
            {
                DataSources.destroy(_pooled);
            }
            catch (SQLException sqle)
            {
                _log.fatal("Could not close database connection pool.", sqle);
            }
            // Cleared even if destroy failed, so getConnection throws until configure builds a new
            // pool.
            _pooled = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Connection getConnection() throws SQLException
    {
        if (_pooled == null)
        {
            throw new SQLException("Connection pool is not initialized.");
        }

        Connection connection = _pooled.getConnection();

        // check transaction isolation level
        int actualTransactionIsolationLevel = connection.getTransactionIsolation();
        // A connection reused from the pool may carry a level set by an earlier user, so each
        // checkout is reset to _isolationLevel.
        if (actualTransactionIsolationLevel != _isolationLevel)
        {
            connection.setTransactionIsolation(_isolationLevel);
            if (_log.isDebugEnabled())
            {
                _log.debug("Changed transaction isolation level from "
                            + ConnectionProviderInitiator.toIsolationNiceName(actualTransactionIsolationLevel)
                            + " to "
                            + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel)
                            + ".");
            }
        }
        return connection;

    }

    /**
     * {@inheritDoc}
     */
    public void closeConnection(final Connection conn) throws SQLException
    {
        conn.close();
    }

    public boolean isUnwrappableAs(final Class unwrapType)
    {
        // Accepts exactly ConnectionProvider, or ConnectionPool and its subclasses; must stay in
        // step with unwrap.
        return ConnectionProvider.class.equals(unwrapType)
                    || ConnectionPool.class.isAssignableFrom(unwrapType);
    }

    public <T> T unwrap(final Class<T> unwrapType)
    {
        if (ConnectionProvider.class.equals(unwrapType)
                    || ConnectionPool.class.isAssignableFrom(unwrapType))
        {
            return (T) this;
        }
        else
        {
            throw new UnknownUnwrapTypeException(unwrapType);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void configure(final Map configurationValues)
    {
        String jdbcDriverClass =
            ConfigurationHelper.extractPropertyValue("hibernate.connection.driver_class", configurationValues);
        String jdbcUrl = ConfigurationHelper.extractPropertyValue("hibernate.connection.url", configurationValues);

        // The URL is logged as is; only the password is masked below.
        _log.info("C3P0 using driver: " + jdbcDriverClass + " at URL: " + jdbcUrl);

        Properties connectionProps = ConnectionProviderInitiator.getConnectionProperties(configurationValues);

        _log.info(ConfigurationHelper.maskOut(connectionProps, "password"));

        // Only logged; it is not applied to the pool.
        boolean autocommit = ConfigurationHelper.getBoolean("hibernate.connection.autocommit", configurationValues);
        _log.info("autocommit mode: " + autocommit);

        // A missing driver class only produces a warning. The pool is then built with a null
        // driver class.
        if (jdbcDriverClass == null)
        {
            _log.warn("No JDBC Driver class was specified by property "
                        + "hibernate.connection.driver_class");
        }
        else
        {
            try
            {
                Class.forName(jdbcDriverClass);
            }
            catch (ClassNotFoundException cnfe)
            {
                try
                {
                    // Second lookup through Hibernate's ReflectHelper before giving up.
                    ReflectHelper.classForName(jdbcDriverClass);
                }
                catch (ClassNotFoundException e)
                {
                    String msg = "JDBC Driver class not found: " + jdbcDriverClass;
                    _log.fatal(msg, e);
                    throw new HibernateException(msg, e);
                }
            }
        }

        try
        {

            String user = ConfigurationHelper.getString("hibernate.connection.username", configurationValues, null);
            String password = ConfigurationHelper.getString("hibernate.connection.password", configurationValues, null);

            // Defaults when a property is absent: min 1, max 100, and 0 for timeout,
            // max_statements and idle_test_period.
            int minPoolSize =
                ConfigurationHelper.getInt("hibernate.c3p0.min_size", configurationValues, 1);

            int maxPoolSize =
                ConfigurationHelper.getInt("hibernate.c3p0.max_size",
                                           configurationValues,
                                           100);

            int maxIdleTime =
                ConfigurationHelper.getInt("hibernate.c3p0.timeout", configurationValues, 0);

            int maxStatements =
                ConfigurationHelper.getInt("hibernate.c3p0.max_statements",
                                           configurationValues,
                                           0);

            int acquireIncrement =
                ConfigurationHelper.getInt("hibernate.c3p0.acquire_increment",
                                           configurationValues,
                                           1);

            int idleTestPeriod =
                ConfigurationHelper.getInt("hibernate.c3p0.idle_test_period",
                                           configurationValues,
                                           0);

            ComboPooledDataSource cpds = new ComboPooledDataSource();

            cpds.setDriverClass(jdbcDriverClass);
            cpds.setJdbcUrl(jdbcUrl);
            cpds.setUser(user);
            cpds.setPassword(password);

            // The pool starts at its minimum size.
            cpds.setInitialPoolSize(minPoolSize);
            cpds.setMinPoolSize(minPoolSize);
            cpds.setMaxPoolSize(maxPoolSize);

            cpds.setAcquireIncrement(acquireIncrement);

            cpds.setMaxIdleTime(maxIdleTime);
            cpds.setMaxStatements(maxStatements);
            cpds.setIdleConnectionTestPeriod(idleTestPeriod);

            // Published before the test checkout below.
            _pooled = cpds;

            _pooled.setLogWriter(new LogPrintWriter(_log));

            // The test checkout records the driver's default isolation level and makes configure
            // fail at once if the database cannot be reached.
            Connection con = _pooled.getConnection();
            _isolationLevel = con.getTransactionIsolation();
            _log.info("Default transaction isolation level is "
                        + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel));
            con.close();
        }
        catch (Exception e)
        {
            _log.fatal("could not instantiate C3P0 connection pool", e);
            throw new HibernateException("Could not instantiate C3P0 connection pool", e);
        }

        // An explicit isolation property overrides the default read above. getConnection then
        // applies it to every connection.
        Integer isolation = ConfigurationHelper.getInteger("hibernate.connection.isolation", configurationValues);
        if (isolation != null)
        {
            _isolationLevel = isolation.intValue();
            _log.info("Set transaction isolation level to "
                        + ConnectionProviderInitiator.toIsolationNiceName(_isolationLevel));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void stop()
    {
        try
        {
            // Releases all pooled connections; _pooled keeps its reference.
            DataSources.destroy(_pooled);
        }
        catch (SQLException sqle)
        {
            _log.fatal("Could not close database connection pool.", sqle);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsAggressiveRelease()
    {
        // Connections are not released after each statement.
        return false;
    }

    // Custom methods

    /**
     * Returns the database connection pool.
     *
     * @pre this ConnectionPool object must be instantiated.
     *
     * @return ComboPooledDataSource
     */
    public static DataSource getDataSource()
    {
        // Null until configure has run or after a new instance has been constructed.
        return _pooled;
    }

    /**
     * Returns the number of JDBC Connections the pool maintains. <br>
     * This includes busy and idle connections.
     *
     * @return int
     * @exception SQLException
     */
    public static int getNumConnections() throws SQLException
    {
        if (_pooled == null)
        {
            throw new SQLException("Connection pool is not initialized.");
        }
        // Counts only connections of the user configured in configure.
        return _pooled.getNumConnectionsDefaultUser();
    }

    /**
     * Returns the number of JDBC Connections the pool currently classifies as busy. <br>
     * Calling this method will cause a brief pause while the pool's work-queue of jobs is allowed to
     * empty.
     *
     * @return int
     * @exception SQLException
     */
    public static int getNumBusyConnections() throws SQLException
    {
        if (_pooled == null)
        {
            throw new SQLException("Connection pool is not initialized.");
        }
        return _pooled.getNumBusyConnectionsDefaultUser();
    }

    /**
     * Returns the number of JDBC Connections the pool currently classifies as idle.<br>
     * Calling this method will cause a brief pause while the pool's work-queue of jobs is allowed to
     * empty.
     *
     * @return int
     * @exception SQLException
     */
    public static int getNumIdleConnections() throws SQLException
    {
        if (_pooled == null)
        {
            throw new SQLException("Connection pool is not initialized.");
        }
        return _pooled.getNumIdleConnectionsDefaultUser();
    }

    /**
     * Returns the number of JDBC Connections the pool classifies as orphaned<br>
     *
     * An orphaned connection is one that has been checked out from the pool but never returned (or
     * closed) by client code and has been garbage collected. <b>Make sure to call close() on all
     * Connections after use</b>.<br>
     * Calling this method will cause a brief pause while the pool's work-queue of jobs is allowed to
     * empty.
     *
     * @return int
     * @exception SQLException
     */
    public static int getNumUnclosedOrphanedConnections() throws SQLException
    {
        if (_pooled == null)
        {
            throw new SQLException("Connection pool is not initialized.");
        }
        return _pooled.getNumUnclosedOrphanedConnectionsDefaultUser();
    }

}
