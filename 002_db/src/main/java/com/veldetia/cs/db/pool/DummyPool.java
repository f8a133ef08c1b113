package com.veldetia.cs.db.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Dummy database connection pool which does not pool at all
 */
public class DummyPool implements DBConnectionPool, ConnectionEventListener {

	/**
	 * Remains null until the manager calls setConnectionPoolDataSource; getConnection fails until
	 * then.
	 */
	private ConnectionPoolDataSource cpds = null;
	private String poolName = "UNKNOWN";
	
	private Logger logger = Logger.getLogger("com.veldetia.cs.db.pool");
	
	public DummyPool() {
		super();
	}
	
	/**
	Start the database connection pool Thread
	*/
	
	public void start() throws DBConnectionPoolException {
		// Does nothing in this implementation 
	}
	
	/**
	Stop the database connection pool Thread
	*/
	
	public void stop() throws DBConnectionPoolException {
		// Does nothing in this implementation
	}

	/**
	Close all free connections
	*/
	
	public void closeFreeConnections() throws DBConnectionPoolException {
		// Does nothing in this implementation
	}
	
	/**
	Create new connection to the database.
	<br>
	This implementation ignores this value
	@param maxWaitTime The maximum amount of time, in milliseconds, to wait for a connection
	@return Ready connection to database or null if no connections currently available
	@throws DBConnectionPoolException if database connection cannot be created
	*/

	public Connection getConnection(long maxWaitTime) throws DBConnectionPoolException {

		// Every call opens a new physical connection; nothing is reused or counted, so the limit
		// and idle settings have no effect.
		if (cpds != null) {
			
			try {

				// The Connection is taken straight from a fresh PooledConnection, which is closed
				// when the Connection is closed.
				PooledConnection pconn = cpds.getPooledConnection();
				pconn.addConnectionEventListener(this);
				return pconn.getConnection();
				
			} catch (SQLException sqle) {
				logger.log(Level.WARNING, "Failed to get connection from the pool", sqle);
				throw new DBConnectionPoolException("SQLException caught: " + sqle);
			}
			
		} else {
			
			logger.log(Level.WARNING, "Failed to get connection: Connection pool data source is null");
			throw new DBConnectionPoolException("Connection pool data source not set");
			
		}
	
	}
	
	/**
	Create new connection to the database.
	<br>
	This implementation ignores the connection limit set in this class and just gets a connection from the data source.
	@return Ready connection to database or null if no connections currently available
	@throws DBConnectionPoolException if database connection cannot be created
	*/
	
	public Connection getConnection() throws DBConnectionPoolException {
		// The wait time is ignored by the overload, so 0 here has no meaning.
		return getConnection(0);
	}
	
	/**
	Get current number of database connections(both free and in use)
	@return int current number of database connections managed by pool
	*/
		
	public int getConnectionCount() {
		// The counters always report 0 because connections are not tracked; in particular,
		// deletePool never blocks on in-use connections for this pool.
		return 0;
	}

	/**
	Get current number of free database connections
	@return int current number of free database connections managed by pool
	*/
	
	public int getFreeConnectionCount() {
		return 0;
	}
	
	/**
	Get current number of database connections in use
	@return int current number of database connections in use by pool
	*/
	
	public int getInUseConnectionCount() {
		return 0;
	}
	
	/**
	Get the connection pool name.
	@return Connection pool name
	*/

	public String getName() {
		return poolName;
	}
	
	/**
	Get verifyConnections setting
	@return true if verifyConnections is turned on, false if not
	*/
	
	public boolean isVerifyConnectionsEnabled() {
		// Always false, even after setVerifyConnectionsEnabled(true), so connections are never
		// tested.
		return false;
	}
	
	/**
	Set ConnectionPoolDataSource (for getting connections from).
	@param cpds ConnectionPoolDataSource
	@return boolean true on success, false on failure
	*/
	
	public boolean setConnectionPoolDataSource(ConnectionPoolDataSource cpds) {
		this.cpds = cpds;
		return true;
	}
	
	/**
	Set max connection idle time value
	@param idleTime Max connection idle time value
	@return boolean true on success, false on failure
	*/
	
	public boolean setMaxConnIdleTime(long idleTime) {
		// Reports success even though the idle time is discarded.
		return true;
	}

	/**
	Set maximum number of pooled connections
	@param count Maximum number of pooled connections
	@throws DBConnectionPoolException if a problem occurs while setting the connection count
	*/
		
	public void setMaxConnectionCount(int count) throws DBConnectionPoolException {
		// Does nothing
	}
	
	/**
	Set connection pool name
	@param name The pool name to be set
	*/
	
	public void setName(String name) {
		poolName = name;
	}

	/**
	Set verifyConnections setting.
	<br>
	If set, the pool will test connection at each {@link #getConnection()} method.
	@param b Set true or false
	*/
		
	public void setVerifyConnectionsEnabled(boolean b) {
		// Does nothing
	}

	/**
	 * Returns max idle time of connections in pool.
	 * @return Maximum idle time.
	 */
	
	public long getMaxConnIdleTime() {
		return 0;
	}
	
	/**
	 * @return Returns the maxConnectionCount.
	 */
	
	public int getMaxConnectionCount() {
		return 0;
	}
	
	/**
	 * Set the DBConnectionTester interface implementation to use for testing connections.
	 * @param tester The DBConnectionTester interface implementation to use for testing connections.
	 */
	
	public void setDBConnectionTester(DBConnectionTester tester) {
		// Does nothing
	}

	/**
	 * Not supported by this implementation, always throws.
	 * @param username Username for the connection
	 * @param password Password for the connection
	 * @return Never returns normally
	 * @see javax.sql.DataSource#getConnection(String, String)
	 * @throws SQLException always
	 */
	
	public Connection getConnection(String username, String password) throws SQLException {
		// DBConnectionPoolException is thrown here, satisfying the SQLException clause, which
		// implies it is an SQLException subtype.
		throw new DBConnectionPoolException("Method not supported");
	}

	/**
	 * The Logwriter associated with this PoolDBConnectionPool
	 * @return PrinterWriter
	 * @see javax.sql.ConnectionPoolDataSource#getLogWriter()
	 * @throws SQLException
	 */

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	// Unwrapping is not supported
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Throws an unchecked exception instead of SQLException, so callers catching only
		// SQLException will not catch it.
		throw new UnsupportedOperationException("Operation not supported");
	}
	
	// This pool wraps no other implementation
	public boolean isWrapperFor(Class<?> iface) throws SQLException {

		return false;
	}
	/**
	 * Sets the logwriter associated with this ConnectionPoolDataSource object.
	 * @param out
	 * @see javax.sql.ConnectionPoolDataSource#setLogWriter(PrintWriter)
	 * @throws SQLException
	 */

	public void setLogWriter(PrintWriter out) throws SQLException {
		// Does nothing
	}

	/**
	 * Sets the maximum time in seconds that this data source can wait while attempting
	 * to connect to a database. Ignored by this implementation.
	 * @param seconds
	 * @see javax.sql.ConnectionPoolDataSource#setLoginTimeout(int)
	 * @throws SQLException
	 */

	public void setLoginTimeout(int seconds) throws SQLException {
		//Does Nothing
	}

	/**
	 * The maximum time in seconds that this data source can wait while attempting to connect to
	 * a database.
	 * @see javax.sql.ConnectionPoolDataSource#getLoginTimeout() 
	 * @return maximum login time
	 * @throws SQLException
	 */
	
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public Logger getParentLogger() {
		return logger;
	}

	/**
	 * Closes the PooledConnection whose Connection was closed, releasing the physical connection.
	 * @param event Event.
	 */
	public void connectionClosed(ConnectionEvent event) {
		try {
			((PooledConnection) event.getSource()).close();
		} catch (SQLException sqle) {
			logger.log(Level.WARNING, "Failed to close pooled connection", sqle);
		}
	}

	/**
	 * Closes a broken PooledConnection the same way.
	 * @param event Event.
	 */
	public void connectionErrorOccurred(ConnectionEvent event) {
		connectionClosed(event);
	}
}
