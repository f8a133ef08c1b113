package com.veldetia.cs.db.pool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

class HSQLPooledConnection implements PooledConnection {
	
	/**
	 * getConnection returns this same physical Connection every time, so closing the handle closes
	 * the underlying connection too.
	 */
	public Connection conn = null;
	
	public HSQLPooledConnection(Connection con) {
		conn = con;
	}
	
	/**
	 * Returns the wrapped Connection object.
	 * @return Database Connection object
	 * @throws SQLException
	 */
	
	public Connection getConnection() throws SQLException {
		return conn;
	}
	
	/**
	 * Closes the Connection. 
	 * @throws SQLException
	 */
	
	public void close() throws SQLException {
		// Listeners are never notified, so a pool cannot learn about close or error events through
		// them.
		conn.close();
	}

	/**
	 * Listeners are ignored by this implementation.
	 * @param listener
	 */
	
	public void addConnectionEventListener(ConnectionEventListener listener) {}

	/**
	 * Listeners are ignored by this implementation.
	 * @param listener
	 */
	
	public void removeConnectionEventListener(ConnectionEventListener listener) {}

	/**
	 * Listeners are ignored by this implementation.
	 * @param listener
	 */
	
	public void addStatementEventListener(StatementEventListener listener) {}

	/**
	 * Listeners are ignored by this implementation.
	 * @param listener
	 */
	
	public void removeStatementEventListener(StatementEventListener listener) {}

}
