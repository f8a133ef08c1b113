package com.veldetia.cs.db.pool.util;

import com.veldetia.cs.db.pool.DBConnectionPool;
import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.cs.db.util.DBConnectionInfo;
import com.veldetia.cs.db.util.DBInfoException;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Implementation of the <code>javax.sql.DataSource</code> interface compatible with
 * the DBConnectionPool code. The configuration is as follows:
 * 
 *  <code>
 * 		JNDIDataSource ds = new JNDIDataSource();
 * 		ds.setPoolId("ds01");
 * 		ds.setLoginTimeout(35);		// login timeout 35 seconds
 * 		ds.setDBInfoFile("/temp/dbinfo.dat");
 * 
 * 		java.sql.Connection connection = ds.getConnection();
 * 	</code>
 * 
 * The pool is intended to be used in application servers. The application must call
 * the <code>java.sql.Connection.close()</code> as soon as it finished with the
 * {@link Connection}. This returns the {@link Connection} to the pool.
 * 
 * The setup of the pool will rely on the <code>com.veldetia.cs.db.util.DBConnectionInfo</code>
 * class for locating the system properties. The dbInfoFile property specifies what file
 * this class will use.
 * 
 * @see com.veldetia.cs.db.util.DBConnectionInfo
 *
 */
public class JNDIDataSource implements DataSource {
	
	private long maxWaitTime = 0;	
	private long maxIdleTime = 0;	
	private int loginTimeout = 0;
	private String poolId = "";	
	private String dbInfoFile = null;

	private PrintWriter logWriter = null;

	public JNDIDataSource() {}

	/**
	 * Returns a connection from the pool when accessing this data source.
	 * @return A java.sql.Connection.
	 */
	public synchronized Connection getConnection() throws SQLException {
		DBConnectionPool pool = null;

		try {
			// Pools are looked up by id, so every data source sharing a poolId shares one pool;
			// synchronization here is per instance, not across instances with the same id.
			pool = DBConnectionPoolManager.getConnectionPool(poolId);

			if (pool != null) {
				// maxWaitTime is always 0 here because nothing in this class sets it.
				return pool.getConnection(maxWaitTime);
			}

			// No pool exists yet, so create it using the properties.
			Properties dbInfoProps = getDBInfoProperties();

			pool = DBConnectionPoolManager.createConnectionPool(poolId, dbInfoProps, maxIdleTime);

			if (pool != null) {
				return pool.getConnection(maxWaitTime);
			} else
				throw (new SQLException("Failed to create connection pool"));
		} catch (DBConnectionPoolException e) {
			// The cause is kept only as text in the message, not chained.
			throw new SQLException("DBConnectionPoolException caught " + e);
		}
	}

	public synchronized Connection getConnection(String username, String password) throws SQLException {
		throw new SQLException("getConnection(String, String) not supported");
	}

	/** 
	 * Set the name/id of the pool.
	 */
	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	/**
	 * Loads database system properties using the pool id as dbInfoId.
	 */
	private Properties getDBInfoProperties() throws SQLException {
		// dbInfoId starts null, so the pool id is always used as the lookup key; with no poolId
		// set that key is the empty string.
		String dbInfoId = null;

		// If no dbInfoId has been set, use poolId as dbInfoId
		if (dbInfoId == null)
			dbInfoId = poolId;

		DBConnectionInfo dbinfo = null;

		try {
			// Without an explicit file, DBConnectionInfo decides where to look.
			if (dbInfoFile != null)
				dbinfo = new DBConnectionInfo(dbInfoFile);
			else
				dbinfo = new DBConnectionInfo();

			return dbinfo.getProperties(dbInfoId);
		} catch (FileNotFoundException fne) {
			throw new SQLException("Failed to locate database info file: " + fne);
		} catch (DBInfoException die) {
			throw new SQLException("Failed to locate database info for system " + dbInfoId + ": " + die);
		}
	}

	/**
	 * Set the filename of the database information file.
	 */
	public void setDBInfoFile(String dbInfoFile) {
		this.dbInfoFile = dbInfoFile;
	}

	/**
	 * @see javax.sql.CommonDataSource.setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}
	
	/**
	 * @see javax.sql.CommonDataSource.getLogWriter()
	 */
	public PrintWriter getLogWriter() {
		return logWriter;
	}
	
	/**
	 * @see javax.sql.CommonDataSource.getLoginTimeout()
	 */
	public int getLoginTimeout() {
		return loginTimeout;
	}

	/**
	 * @see javax.sql.CommonDataSource.setLoginTimeout()
	 */
	public void setLoginTimeout(int seconds) {
		// The timeout is stored and returned but not passed to the pool or used when obtaining
		// connections.
		this.loginTimeout = seconds;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// This class wraps nothing, so unwrap throws for every interface, including its own.
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException("Operation not supported");
	}
    
    
	

	public java.util.logging.Logger getParentLogger() {
		return java.util.logging.Logger.getLogger("com.veldetia.cs.db.pool");
	}
}
