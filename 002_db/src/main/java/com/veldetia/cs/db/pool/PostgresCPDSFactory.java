package com.veldetia.cs.db.pool;

import com.veldetia.cs.util.string.StringUtil;

import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;

import org.postgresql.jdbc2.optional.ConnectionPool;

/**
 * PostgreSQL database connection pool data source factory
 * <br>
 * Used by the {@link com.veldetia.cs.db.pool.DBConnectionPoolManager} class to create a
 * ConnectionPoolDataSource for PostgreSQL database with the
 * provided properties
 * <br>
 * Valid database connection properties used for creating PostgreSQL connection pool data source are:<br>
 * <ul>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#PASS_PROPERTY_NAME} - PostgreSQL password</li>
 * <li>Use either URL or other properties to define the database to connect
 *   <ul>
 *   <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#URL_PROPERTY_NAME} - PostgreSQL connect URL in format <code>jdbc:postgresql://host_or_ip[:port]/database_name</code></li>
 *   <li>portNumber - PostgreSQL database port number</li>
 *   <li>serverName - PostgreSQL database hostname or IP address</li>
 *   <li>databaseName - PostgreSQL database name</li>
 *   </ul>
 * </li>
 * <li>{@link com.veldetia.cs.db.pool.DBConnectionPoolManager#USER_PROPERTY_NAME} - PostgreSQL user name</li>
 * </ul>
 */

public class PostgresCPDSFactory implements DBConnectionPoolDataSourceFactory {
	
	/**
	 * The PostgreSQL JDBC connect URL prefix
	 * */
	public static final String POSTGRE_URL_PREFIX = "jdbc:postgresql:";
	
	private DBConnectionTester connectionTester =
		new SimpleDBConnectionTester("SELECT 1");
	
	/** 
	 * Constructs a new PostgreSQL database connection pool data source.
	 * @param dbProps The database connection properties
	 * @return A PostgreSQL {@link javax.sql.ConnectionPoolDataSource} instance with valid property settings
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
		
			// Check if the URL property is given
		String url = dbProps.getProperty(DBConnectionPoolManager.URL_PROPERTY_NAME);
		// When a URL is given, dbProps is replaced by the parsed properties only, so separately
		// given portNumber, serverName or databaseName are ignored; the username and password were
		// already read above.
		if (url != null) {
			dbProps = parseUrl(url);
			if (dbProps == null) {
				throw new DBConnectionPoolException("Failed to parse URL " + url);
			}
		}
		
			// Get the database name
		String dbName = dbProps.getProperty("databaseName");
		if ((dbName == null) || ("".equals(dbName))) {
			throw new DBConnectionPoolException("Property [databaseName] is not specified");
		}
		
			// Get the port, the URL parser stores it as serverPort
		int port = 0;
		try {
			// portNumber takes precedence over serverPort, which only parseUrl sets. A missing
			// port gives 0, which is passed to the driver unchanged.
			port = Integer.parseInt(dbProps.getProperty("portNumber", dbProps.getProperty("serverPort", "0")));
		} catch (NumberFormatException nfe) {
			throw new DBConnectionPoolException("Property [portNumber] is not a number");
		}
		
			// Get the server name
		String host = dbProps.getProperty("serverName", "localhost");
		
			// Create the connection pool
		ConnectionPoolDataSource cpds = null;
		
		try {
			
			ConnectionPool pgcpds = new ConnectionPool(); 
			pgcpds.setServerName(host);
			pgcpds.setDatabaseName(dbName);
			pgcpds.setPortNumber(port);
			pgcpds.setUser(username);
			pgcpds.setPassword(password);
			cpds = pgcpds;

		} catch (Exception e) {
			// The message says Oracle although this path only builds a PostgreSQL pool.
			throw new DBConnectionPoolException("Failed to initialise Oracle pool: " + e);
		}

		return cpds;

	}
	
	/**
	 * Parses the PostgesSQL URL into properties
	 * @param url The PostgreSQL JDBC URL to parse
	 * @return The parsed properties
	 * @throws DBConnectionPoolException if the URL is null or cannot be parsed
	 */
	
	public static Properties parseUrl(String url) throws DBConnectionPoolException {
		Properties p = new Properties();
		String databaseName = null;
		
		if (url == null) {
			throw new DBConnectionPoolException("Database URL is null");
		}
		
		if (!url.startsWith(POSTGRE_URL_PREFIX)) {
			throw new DBConnectionPoolException("Database URL " + url + " is not PostgreSQL URL");
		}
		
			// Cut the front
		String restOfUrl = url.substring(POSTGRE_URL_PREFIX.length());
		
		if (restOfUrl.startsWith("//")) {
			
				// Get rest of the stuff
			restOfUrl = restOfUrl.substring(2);
			
				// Split host/port and database
			String[] splitted = StringUtil.split(restOfUrl, "/");
			// Exactly one "/" must follow the host part, so a trailing slash or query path makes
			// the URL fail, depending on how StringUtil.split treats empty pieces.
			if ((splitted == null) || (splitted.length != 2)) {
				throw new DBConnectionPoolException("Failed to parse database URL " + url);
			}
			
				// Split host from port
			String[] hostAndPort = StringUtil.split(splitted[0], ":");
			if (hostAndPort == null) {
				throw new DBConnectionPoolException("Failed to parse database URL " + url);
			}
			
				// Copy specified properties
			if (hostAndPort.length == 1) {
				p.setProperty("serverName", hostAndPort[0]);
			} else if (hostAndPort.length == 2) {
				p.setProperty("serverName", hostAndPort[0]);
				// The port is stored unvalidated; a non-numeric port fails later in create when it
				// is parsed.
				p.setProperty("serverPort", hostAndPort[1]);
			} else {
				throw new DBConnectionPoolException("Failed to parse database URL " + url);
			}
			
				// Set database name
			databaseName = splitted[1];
			
		} else {

				// Just the database name
			databaseName = restOfUrl;
			
		}

		// In the short form the database name may be empty, which create then rejects.
		p.setProperty("databaseName", databaseName);
		
		return p;
	}
	
	/**
	 * PostgreSQL database connection tester used for validating database connections
	 * @return a {@link com.veldetia.cs.db.pool.DBConnectionTester} for testing connections
	 */
	
	public DBConnectionTester getConnectionTester() {
		return connectionTester;
	}
}
