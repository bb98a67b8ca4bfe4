package de.seldadex.xmlpipe.messenger.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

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
import org.hibernate.hikaricp.internal.HikariConfigurationUtil;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.hibernate.service.UnknownUnwrapTypeException;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.Stoppable;

/**
 * Hibernate connection provider backed by one static HikariCP pool. The static accessors and
 * getDataSource read the pool created by the most recent configure call.
 */
public class ConnectionPool implements ConnectionProvider, Stoppable, Configurable {

    private static Log log = null;
    private static HikariDataSource pooled = null;
    private int isolationLevel;


    /**
     * A new provider shuts down any pool left by a previous instance, so the static accessors
     * never report on a stale pool.
     */
    public ConnectionPool() {
        if (ConnectionPool.log == null) {
            ConnectionPool.log = LogFactory.getFactory().getInstance("JDBC.ConnectionPool");
        }

        if (pooled != null) {
            pooled.close();
            pooled = null;
        }
    }

    /**
     * Get the number of connections in the pool.
     *
     * @return The number of connections in the pool.
     * @throws SQLException If the connection pool is not initialized.
     */
    static public int getNumConnections() throws SQLException {
        // The static accessors throw SQLException until configure has created the pool.
        if (pooled == null) throw new SQLException("Connection pool is not initialized.");
        return pooled.getHikariPoolMXBean().getTotalConnections();
    }


    @Override
    public void closeConnection(final Connection conn) throws SQLException {
        conn.close();
    }

    @Override
    public boolean isUnwrappableAs(final Class unwrapType) {
        // Accepts exactly ConnectionProvider, or this class and its subclasses. unwrap must keep
        // the same rule.
        return ConnectionProvider.class.equals(unwrapType) || ConnectionPool.class.isAssignableFrom(unwrapType);
    }

    @Override
    public <T> T unwrap(final Class<T> unwrapType) {
        if (ConnectionProvider.class.equals(unwrapType) || ConnectionPool.class.isAssignableFrom(unwrapType)) {
            return (T) this;
        } else {
            throw new UnknownUnwrapTypeException(unwrapType);
        }
    }

    /**
     * Get the number of busy connections in the pool.
     *
     * @return The number of busy connections in the pool.
     * @throws SQLException If the connection pool is not initialized.
     */
    static public int getNumBusyConnections() throws SQLException {
        if (pooled == null) throw new SQLException("Connection pool is not initialized.");
        return pooled.getHikariPoolMXBean().getActiveConnections();
    }

    public static DataSource getDataSource() {
        return pooled;
    }

    /**
     * Get the number of idle connections in the pool.
     *
     * @return The number of idle connections in the pool.
     * @throws SQLException If the connection pool is not initialized.
     */
    static public int getNumIdleConnections() throws SQLException {
        if (pooled == null) throw new SQLException("Connection pool is not initialized.");
        return pooled.getHikariPoolMXBean().getIdleConnections();
    }

    /**
     * Get the number of orphaned connections in the pool.
     *
     * @return The number of orphaned connections in the pool.
     * @throws SQLException If the connection pool is not initialized.
     */
    static public int getNumUnclosedOrphanedConnections() throws SQLException {
        if (pooled == null) throw new SQLException("Connection pool is not initialized.");
        // with a pooled datasource no statement about unclosed orphaned connections can be made
        return 0;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (pooled == null) throw new SQLException("Connection pool is not initialized.");

        final Connection connection = pooled.getConnection();
        final int actualTransactionIsolationLevel = connection.getTransactionIsolation();
        // Every checkout is forced to the configured isolation level. The driver call happens only
        // when the level differs.
        if (actualTransactionIsolationLevel != this.isolationLevel) {
            connection.setTransactionIsolation(this.isolationLevel);
            if (log.isDebugEnabled()) {
                log.debug("Changed transaction isolation level from " + ConnectionProviderInitiator.toIsolationNiceName(actualTransactionIsolationLevel) + " to "
                        + ConnectionProviderInitiator.toIsolationNiceName(this.isolationLevel) + ".");
            }
        }

        return connection;
    }

    @Override
    public boolean supportsAggressiveRelease() {
        // Hibernate keeps the connection for the whole transaction rather than releasing it after
        // each statement.
        return false;
    }


    @SuppressWarnings("rawtypes")
    @Override
    public void configure(final Map configurationValues) {
        final String jdbcUrl = ConfigurationHelper.extractPropertyValue("hibernate.connection.url", configurationValues);

        ConnectionPool.log.info("HikariCP connecting to URL: " + jdbcUrl);

        final Properties connectionProps = ConnectionProviderInitiator.getConnectionProperties(configurationValues);
        // The password is masked before the connection properties are logged.
        ConnectionPool.log.info(ConfigurationHelper.maskOut(connectionProps, "password"));

        final boolean autocommit = ConfigurationHelper.getBoolean("hibernate.connection.autocommit", configurationValues);
        ConnectionPool.log.info("autocommit mode: " + autocommit);

        try {
            final HikariConfig hikariConfig = HikariConfigurationUtil.loadConfiguration(configurationValues);
            ConnectionPool.pooled = new HikariDataSource(hikariConfig);

            // log the default transaction isolation level
            final Connection con = ConnectionPool.pooled.getConnection();
            this.isolationLevel = con.getTransactionIsolation();
            ConnectionPool.log.info("Default transaction isolation level is " + ConnectionProviderInitiator.toIsolationNiceName(this.isolationLevel));
            con.close();

        } catch (final Exception e) {
            ConnectionPool.log.fatal("could not instantiate Hikari connection pool", e);
            throw new HibernateException("Could not instantiate Hikari connection pool", e);
        }

        final Integer isolation = ConfigurationHelper.getInteger("hibernate.connection.isolation", configurationValues);
        if (isolation != null) {
            this.isolationLevel = isolation;
            ConnectionPool.log
                    .info("Set transaction isolation level to " + ConnectionProviderInitiator.toIsolationNiceName(this.isolationLevel));
        }

    }

    @Override
    public void stop() {
        // Closes the shared static pool, which also affects the static accessors and getDataSource
        // callers.
        ConnectionPool.pooled.close();
    }
}
