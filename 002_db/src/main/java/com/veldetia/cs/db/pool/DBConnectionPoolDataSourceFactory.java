package com.veldetia.cs.db.pool;

import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

/**
 * Builds the data source for the pool from database properties and supplies the tester for free
 * connections.
 */
public interface DBConnectionPoolDataSourceFactory {

	public ConnectionPoolDataSource create(Properties dbProps) throws DBConnectionPoolException;
	
	/**
	 * Interface for testing database connections.
	 * 
	 *  @return Returns interface object
	 */
	public DBConnectionTester getConnectionTester();

}
