package com.veldetia.cs.db.pool;

import java.sql.Connection;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * Database connection pool interface.
 *
 */
public interface DBConnectionPool extends DataSource {

    /**
     * Get a connection from cache If there are no connections in cache
     * and the requested number of connections doesn't exceed the maximum
     * number of connections, new connection is opened.
     * @return Returns a connection or null if the maximum number of
     * connections is reached and all connecitons are in use.
     * @throws DBConnectionPoolException Failed to get connection.
     */
    Connection getConnection() throws DBConnectionPoolException;

    /**
     * Get a connection from cache.
     * If there are no connections in cache and the requested number of
     * connections doesn't exceed the maximum numbre of connections,
     * a new connection is opened. If all connections are in use
     * the method can either return immediately (timeout = 0) or
     * wait until a connection becomes available.
     * @param timeout Timeout in milliseconds.
     * @return Returns a connection or null if all the following conditions
     * are met: current number of connections is equal to maximum number
     * of connections, all connections are in use and timeout is 0 or
     * the given timeout has expired.
     * @throws DBConnectionPoolException Failed to get connection.
     */
    Connection getConnection(long timeout) throws DBConnectionPoolException;

    /**
     * Close all free connections.
     * Connections that are in use are not closed.
     * @throws DBConnectionPoolException Failed to close all connections.
     */
    void closeFreeConnections() throws DBConnectionPoolException;

    /**
     * Get current number of free connections.
     * @return Number of free connections.
     */
    int getFreeConnectionCount();

    /**
     * Get current number of in use connections.
     * @return Number of in use connections.
     */
    int getInUseConnectionCount();

    /**
     * Get total number of connections.
     * @return Total number of connections.
     */
    int getConnectionCount();

    /**
     * Return the name of the connection pool.
     * @return Name.
     */
    String getName();

    /**
     * Set the name of the connection pool.
     * @param name Name.
     */
    void setName(String name);

    /**
     * Enable or disable the connection verifier.
     * @param b Represents desired state, true for enabled, false for disabled.
     */
    void setVerifyConnectionsEnabled(boolean b);

    /**
     * Get the state of the connection verifier.
     * @return True if enabled, false if disabled.
     */
    boolean isVerifyConnectionsEnabled();
    
    /**
     * Set interface for connection tester.
     * @param connectionTester Tester used to verify free connections.
     */
    void setDBConnectionTester(DBConnectionTester connectionTester);

    /**
     * Set the maximum number of connections allowed at any time.
     * If the value is zero or less, there is no limit to number
     * of connections.
     * @param count Maximum number of connections.
     * @throws DBConnectionPoolException Failed to set max connection count.
     */
    void setMaxConnectionCount(int count) throws DBConnectionPoolException;

    /**
     * Get the maximum number of connections allowed at any time.
     * @return Maximum number of connections.
     */
    int getMaxConnectionCount();

    /**
     * Set maximum time that can elapse before an idle pooled
     * connection is closed.
     * @param maxConnIdleTime Maximum time in seconds that can elapse
     * before an idle pooled connection is closed.
     * @return Returns true if setting succeeded, false otherwise.
     */
    boolean setMaxConnIdleTime(long maxConnIdleTime);

    /**
     * Returns the maximum time in seconds that can elapse before an idle
     * pooled connection is closed.
     * @return Maximum time in seconds that an idle pooled connection can
     * stay open before it is closed.
     */
    long getMaxConnIdleTime();


    /**
     * Set the connection pool data source to retrieve JDBC connections with.
     * @param cpds Connection pool data source.
     * @return Returns true if setting succeeded, false otherwise.
     */
    boolean setConnectionPoolDataSource(ConnectionPoolDataSource cpds);

    /**
     * Start connection pool services.
     * @throws DBConnectionPoolException Failed to start services.
     */
    void start() throws DBConnectionPoolException;

    /**
     * Stop connection pool services and close all connections.
     * @throws DBConnectionPoolException Failed to stop services.
     */
    void stop() throws DBConnectionPoolException;

}
