package com.veldetia.cs.db.pool;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;

/**
 * HSQL database connection pool data source factory
 * <br>
 * Used by the {@link com.veldetia.cs.db.pool.DBConnectionPoolManager} class to create a
 * ConnectionPoolDataSource for HSQL database with the
 * provided properties
 * <br>
 * Valid database connection properties used for creating HSQL connection pool data source are:<br>
 * <ul>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#PASS_PROPERTY_NAME} - HSQL password</li>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#URL_PROPERTY_NAME} - HSQL connect URL</li>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#USER_PROPERTY_NAME} - HSQL user name</li>
 * </ul>
 */

public class HSQLCPDSFactory implements DBConnectionPoolDataSourceFactory {
	
	/**
	 * Set once when the class loads; if the HSQL driver is missing at that moment, create fails
	 * for the lifetime of the class, even if the driver appears later.
	 */
	private static boolean driverInitialised = false;
	
	/**
	 * This logger name differs from the "com.veldetia.cs.db.pool" used elsewhere, so its output
	 * goes through a different logger hierarchy.
	 */
	private Logger logger = Logger.getLogger("com.veldetia.cs.util.db.pool");
	
	private DBConnectionTester connectionTester =
		new SimpleDBConnectionTester("SELECT 1");
		
	// Static initialization block to load the driver
	static {
		try {
			// Loading the driver class registers it with DriverManager, which
			// HSQLConnectionPoolDataSource relies on.
			Class.forName("org.hsqldb.jdbcDriver");
			driverInitialised = true;
		} catch (Exception dnfe) {
			driverInitialised = false;
		}
	}
	
	/**
	 * Constructs a new HSQL database connection pool data source.
	 * @param dbProps The database connection properties
	 * @return A {@link javax.sql.ConnectionPoolDataSource} instance with valid property settings
	 */
		
	public ConnectionPoolDataSource create(Properties dbProps) throws DBConnectionPoolException {
		
		if (!driverInitialised) {
			logger.log(Level.WARNING, "Failed to create database connection pool for HSQL. No driver available");
			throw new DBConnectionPoolException("No JDBC driver for HSQL: org.hsqldb.jdbcDriver");
		}
		
		if (dbProps == null) {
			throw new DBConnectionPoolException("dbProps parameter has to be defined");
		}
		
		String username = dbProps.getProperty(DBConnectionPoolManager.USER_PROPERTY_NAME);
		if ((username == null) || ("".equals(username))) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.USER_PROPERTY_NAME +
				"] is not specified");
		}
		
		String password = dbProps.getProperty(DBConnectionPoolManager.PASS_PROPERTY_NAME);
		// An empty password is accepted here, unlike the Oracle and PostgreSQL factories; only a
		// missing one is rejected.
		if (password == null) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.PASS_PROPERTY_NAME +
				"] is not specified");
		}
		
		String dbUrl = dbProps.getProperty(DBConnectionPoolManager.URL_PROPERTY_NAME);
		if ((dbUrl == null) || ("".equals(dbUrl))) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.URL_PROPERTY_NAME +
				"] is not specified");
		}
		
		return new HSQLConnectionPoolDataSource(dbUrl, username, password);
	}
	
	/**
	 * The database connection tester used for validating HSQL database connections
	 * @return a {@link com.veldetia.cs.db.pool.DBConnectionTester} for testing connections
	 */

	public DBConnectionTester getConnectionTester() {
		return connectionTester;
	}

}
