package com.veldetia.cs.db.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

class HSQLConnectionPoolDataSource implements ConnectionPoolDataSource {

	/**
	 * The log writer and login timeout are stored and returned only; connection creation never
	 * uses them.
	 */
	private PrintWriter print = new PrintWriter(System.out);
	private int timeout = 30;
	private String url = null;
	private String username;
	private String password;

	HSQLConnectionPoolDataSource(String u, String un, String pw) {
		url = u;
		username = un;
		password = pw;
	}
	
	/**
	 * Retrieves the maximum time in seconds that this data source can wait while attempting
	 * to connect to a database.
	 * @return maximum time to wait while attempting to connect in seconds
	 * @throws SQLException
	 */
	
	public int getLoginTimeout() throws SQLException {
		return timeout;
	}

	/**
	 * The Logwriter associated with this PoolHSQLConnectionPool
	 * @return PrinterWriter
	 * @throws SQLException
	 */
	
	public PrintWriter getLogWriter() throws SQLException {
		return print;
	}

	/**
	 * Retrieves a PooledConnection using the user name and password given at construction.
	 * @return A pooled connection to the data source.
	 * @throws SQLException
	 */
	
	public PooledConnection getPooledConnection() throws SQLException {
		return getPooledConnection(username, password);
	}

	/**
	 * Retrieves a PooledConnection object that is a physical connection to the data source
	 * that this ConnectionPoolDataSource object represents.
	 * @param username Username for the database
	 * @param password Password for the database
	 * @return A pooled connection to the data source.
	 * @throws SQLException
	 */
	
	public PooledConnection getPooledConnection(String username, String password) throws SQLException {
		// The arguments shadow the fields, so credentials passed here override those given at
		// construction.
		Connection con = DriverManager.getConnection(url, username, password);
		if (con == null) {
			throw new SQLException("Failed to get connection from DriverManager");
		}
		// Each call opens a new physical connection through DriverManager.
		return new HSQLPooledConnection(con);
	}

	/**
	 * Sets the maximum time in seconds that this data source can wait while attempting
	 * to connect to a database.
	 * @param seconds 
	 * @throws SQLException
	 */
	
	public void setLoginTimeout(int seconds) throws SQLException {
		timeout = seconds;
	}

	/**
	 * Sets the logwriter associated with this ConnectionPoolData Source object.
	 * @param out
	 * @throws SQLException
	 */
	
	public void setLogWriter(PrintWriter out) throws SQLException {
		this.print = out;
	}

	public java.util.logging.Logger getParentLogger() {
		return java.util.logging.Logger.getLogger("com.veldetia.cs.db.pool");
	}
}
