package com.veldetia.cs.db.pool;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionPoolDataSource;

/** 
ConnectionPoolDataSource factory that returns a ConnectionPoolDataSource object looked up from JNDI Tree.
<br>
The ConnectionPoolDataSource object will be returned from JNDI by looking it up using
the jndiName property.
<br>
In addition, the validationQuery parameter is used to construct a {@link com.veldetia.cs.db.pool.SimpleDBConnectionTester}.
*/

public class JNDICPDSFactory implements DBConnectionPoolDataSourceFactory {

	/**
	The property name that is used in the properties object given to the create-method that defines the place of
	the javax.sql.ConnectionPoolDataSource object in JNDI tree
	The property value should contain the full name of the ConnectionPoolDataSource object (something like /java:comp/env/ConnectionPoolDataSource)
	*/
	
	public static final String JNDI_NAME_PROPERTY_NAME = "jndiName";
	
	/**
	The property name for validation query used with a {@link com.veldetia.cs.db.pool.SimpleDBConnectionTester} implementation (the validationQuery).
	*/

	public static final String VALIDATION_QUERY_PROPERTY_NAME = "validationQuery";
	
	/**
	 * Stays null until create() finds a validationQuery; the manager then gives the pool a null
	 * tester.
	 */
	private DBConnectionTester connectionTester = null;
	
	/**
	Create a connection pool data source with the connection properties defined in the properties-object
	<br>
	Throws a {@link DBConnectionPoolException} if the initialisation fails for any reason.
	@param dbProps The properties for the connection.
	@return The ConnectionPoolDataSource object if found, otherwise <code>null</code>
	@throws DBConnectionPoolException If the creation fails
	*/
	
	public ConnectionPoolDataSource create(Properties dbProps) throws DBConnectionPoolException {
		
		if (dbProps == null) {
			throw new DBConnectionPoolException("dbProps parameter has to be defined");
		}

		// If jndiName is missing, null is passed to lookup, which fails and is reported below
		// using the null name.
		String jndiName = dbProps.getProperty(JNDI_NAME_PROPERTY_NAME);
		
		ConnectionPoolDataSource cpds = null;
		
		try {
			
			InitialContext ctx = new InitialContext();
			cpds = (ConnectionPoolDataSource)ctx.lookup(jndiName);
			
		} catch (NamingException e) {
			
			throw new DBConnectionPoolException("Failed to get "
				+ "ConnectionPoolDataSource from JNDI with name: " + jndiName);
			
		} catch (Exception e) {
			// The wording says Oracle, but this path covers any non-naming failure, such as a
			// ClassCastException when the bound object is not a ConnectionPoolDataSource.
			throw new DBConnectionPoolException("Failed to initialise Oracle pool: " + e);
		}
		
		String validationQuery = dbProps.getProperty(VALIDATION_QUERY_PROPERTY_NAME);
		if (validationQuery != null) {
			// A new tester replaces the old one on each create, and since the field is per factory
			// instance, the manager's fresh instance picks it up.
			connectionTester = new SimpleDBConnectionTester(validationQuery);
		}
		
		return cpds;

	}

	/**
	 * @return Returns the connectionTester.
	 */
	
	public DBConnectionTester getConnectionTester() {
		return connectionTester;
	}
}
