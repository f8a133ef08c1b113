package com.veldetia.cs.db.pool;

import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * Oracle database connection pool data source factory using the Oracle JDBC driver.
 * <br>
 * Used by the {@link com.veldetia.cs.db.pool.DBConnectionPoolManager} class to create a
 * ConnectionPoolDataSource for Oracle database with the
 * provided properties
 * <br>
 * Valid database connection properties used for creating Oracle connection pool data source are:<br>
 * <ul>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#PASS_PROPERTY_NAME} - Oracle password</li>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#URL_PROPERTY_NAME} - Oracle connect URL</li>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#USER_PROPERTY_NAME} - Oracle user name</li>
 * <li>
 * {@link DBConnectionPoolManager#STATEMENT_CACHE_PROPERTY_NAME} - boolean property to determine if
 * <code>PreparedStatements</code> are cached in Oracle JDBC implementation
 * </li>
 * <li>
 * {@link DBConnectionPoolManager#STATEMENT_CACHE_SIZE_PROPERTY_NAME} - integer property to define
 * the size of the cache in Oracle JDBC implementation
 * </li>
 * </ul>
 */

public class OracleCPDSFactory implements DBConnectionPoolDataSourceFactory {

	/**
		The default size of the cached <code>PreparedStatements</code>
	*/
	public static final int DEFAULT_STATEMENT_CACHE_SIZE = 10;

	/**
	 * The query returns no rows and only checks that the statement executes. It is shared by every
	 * pool built from this factory instance.
	 */
	private DBConnectionTester connectionTester =
		new SimpleDBConnectionTester("SELECT 1 FROM DUAL WHERE 1=0");
	
	/** 
	 * Constructs a new Oracle database connection pool data source.
	 * @param dbProps The database connection properties
	 * @return A {@link javax.sql.ConnectionPoolDataSource} instance with valid property settings
	*/
		
	public ConnectionPoolDataSource create(Properties dbProps) throws DBConnectionPoolException {

		if (dbProps == null) {
			throw new DBConnectionPoolException("dbProps parameter has to be defined");
		}
		
		String username = dbProps.getProperty(DBConnectionPoolManager.USER_PROPERTY_NAME);
		if ((username == null) || ("".equals(username))) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.USER_PROPERTY_NAME +
				"] is not specified");
		}
		
		String password = dbProps.getProperty(DBConnectionPoolManager.PASS_PROPERTY_NAME);
		if ((password == null) || ("".equals(password))) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.PASS_PROPERTY_NAME +
				"] is not specified");
		}
		
		String dbUrl = dbProps.getProperty(DBConnectionPoolManager.URL_PROPERTY_NAME);
		if ((dbUrl == null) || ("".equals(dbUrl))) {
			throw new DBConnectionPoolException("Property [" + DBConnectionPoolManager.URL_PROPERTY_NAME +
				"] is not specified");
		}
		
		// This uses the literal "validationQuery", the same key as
		// JNDICPDSFactory.VALIDATION_QUERY_PROPERTY_NAME; it changes the existing tester in place.
		String validationQuery = dbProps.getProperty("validationQuery");
		if (validationQuery != null) {
			connectionTester.setValidationQuery(validationQuery);
		}
		
		// Any value other than "true" (ignoring case), including a missing one, leaves caching
		// off.
		boolean statementCacheEnabled =
			Boolean.valueOf(dbProps.getProperty(DBConnectionPoolManager.STATEMENT_CACHE_PROPERTY_NAME)).booleanValue();
			
		int statementCacheSize = DEFAULT_STATEMENT_CACHE_SIZE;
		String statementCacheSizeProp =
			dbProps.getProperty(DBConnectionPoolManager.STATEMENT_CACHE_SIZE_PROPERTY_NAME);
		// A size that is not a number or is 0 or less silently falls back to 10; for example, "-5"
		// or "abc" gives 10 and "25" gives 25.
		if (statementCacheSizeProp != null) {
			try {
				int size = Integer.parseInt(statementCacheSizeProp);
				if (size > 0) {
					statementCacheSize = size;
				}
			} catch (NumberFormatException nfe) {
				// Keep the default cache size
			}
		}
		
		ConnectionPoolDataSource cpds = null;
		
		try {
			
			OracleConnectionPoolDataSource ocpds = new OracleConnectionPoolDataSource(); 
			ocpds.setURL(dbUrl);
			ocpds.setUser(username);
			ocpds.setPassword(password);
			// The cache size is applied only when caching is enabled; otherwise it is ignored.
			if (statementCacheEnabled) {
				ocpds.setImplicitCachingEnabled(true);
				ocpds.setMaxStatements(statementCacheSize);
			}
			// All of dbProps, including the pool's own keys and the password, is passed to the
			// driver as connection properties.
			ocpds.setConnectionProperties(dbProps);

			cpds = ocpds;

		} catch (Exception e) {
			throw new DBConnectionPoolException("Failed to initialise Oracle pool: " + e);
		} catch (NoClassDefFoundError e) {
			throw new DBConnectionPoolException("NoClassDefFoundError caught: " + e.getMessage(), e);
		}

		return cpds;

	}

	/**
	 * Oracle database connection tester used for validating database connections
	 * @return a {@link com.veldetia.cs.db.pool.DBConnectionTester} for testing connections
	 */

	public DBConnectionTester getConnectionTester() {
		return connectionTester;
	}
}
