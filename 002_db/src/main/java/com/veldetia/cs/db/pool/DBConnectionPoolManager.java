package com.veldetia.cs.db.pool;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;

/**

Manager class for database connection pools.

<br>
Provides a convenient way to get connections from the connection pools.

Allows creating more than one pool:
<pre><code>
Connection con = null;
Properties props = new Properties();
props.setProperty(DBConnectionPoolManager.USER_PROPERTY_NAME, "user_code");
props.setProperty(DBConnectionPoolManager.PASS_PROPERTY_NAME, "Pass");
props.setProperty(DBConnectionPoolManager.URL_PROPERTY_NAME, "JDBC:URL");
</code></pre>
The user would have to create the connection pool first
<code>
DBConnectionPool dbcp = DBConnectionPoolManager.createConnectionPool("MYPool", props, 6000, 500);
</code>
<br>
And then call get connections from the pool like
<pre><code>
Connection con = DBConnectionPoolManager.getConnection("MYPool");
</code></pre>
This way the user does not have to keep a reference to the database connection pool itself.
<br>
<br><br>
I.e. a simple main-method could look something like:
<pre><code>
	public static void main(String[] args) {

		Connection con = null;
		Properties dbProps = new Properties();
		dbProps.setProperty(DBConnectionPoolManager.URL_PROPERTY_NAME, "jdbc:oracle:thin:@localhost:1521:mydb");
		dbProps.setProperty(DBConnectionPoolManager.USER_PROPERTY_NAME, "user");
		dbProps.setProperty(DBConnectionPoolManager.PASS_PROPERTY_NAME, "pass");
		
			// Create a pool
		DBConnectionPool pool = DBConnectionPoolManager.createConnectionPool("MYPOOL", dbProps);
		
			// The pool could be configured, default no need to configure anything
		pool.setMaxConnectionCount(100);
		
			// Do some work with the pool
		for (int i = 0; i < 10; i++) {
			
			Statement stm = null;
			ResultSet res = null;
			Vector<String> users = new Vector<String>();
			
			try {
				
					// Get the connection from the pool
				con = DBConnectionPoolManager.getConnection("MYPOOL");
				
					// Get the data
				stm = con.createStatement();
				res = stm.executeQuery("SELECT USERNAME FROM ALL_USERS");
				while (res.next())
					users.add(res.getString("USERNAME"));
				
			} catch (Exception e) {
				
					// This is just for the example, not a good idea in real world
				e.printStackTrace();
				
			} finally {
				
				try {
					if (res != null)
						res.close();
					if (stm != null)
						stm.close();
					if (con != null)
						con.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
	
		}
	
			// Delete the pool when done with the work, not necessary
		try {
			DBConnectionPoolManager.deletePool("MYPOOL");
		} catch (DBConnectionPoolException e) {
			e.printStackTrace();
		}
		
	}
</code></pre>

*/

public class DBConnectionPoolManager {
	
		// The obsolete property name to define the connection pool data source factory class name
	private static final String OLD_CPDS_FACTORY_PROPERTY_NAME = "cpdsFactory";
	
		// The name of the property to define the connection pool data source factory class name
	public static final String CPDS_FACTORY_PROPERTY_NAME = "com.veldetia.cs.db.pool.cpds_factory";
	
		// The default data source factory class
	public static final String DEFAULT_CPDS_FACTORY = "com.veldetia.cs.db.pool.OracleCPDSFactory";
	
		// The name of the property to define the connection pool implementation class name
	public static final String DBPOOL_IMPL_PROPERTY_NAME = "com.veldetia.cs.db.pool.dbpool_impl";
	
		// The default DBConnectionPool implementation class
	public static final String DEFAULT_DBPOOL_IMPL = "com.veldetia.cs.db.pool.DBConnectionCache";
	
	/**
	The name of the property which determines if the Oracle database driver
	should implement implicit caching of opened <code>PreparedStatements</code>
	*/
	public static final String STATEMENT_CACHE_PROPERTY_NAME = "com.veldetia.cs.db.pool.use_statement_cache";

	/**
	The name of the property for defining the size of the cached <code>PreparedStatements</code>
	*/
	public static final String STATEMENT_CACHE_SIZE_PROPERTY_NAME = "com.veldetia.cs.db.pool.statement_cache_size";
	
	
		// The map for the connection pools
	private static Map connectionCacheMap = new HashMap();
	
		// The Logger instance
	private static Logger logger = Logger.getLogger("com.veldetia.cs.db.pool");
	
		// The names of the properties
	public static final String URL_PROPERTY_NAME = "url";
	public static final String USER_PROPERTY_NAME = "username";
	public static final String PASS_PROPERTY_NAME = "password";
	
	
		/**
		Create new connection to the database.
		<br>
		Creates new <code>DBConnectionPool</code> with unlimited number of connections and a timeout of idle connections.
		@param poolId The identification string of the new <code>DBConnectionPool</code>
		@param dbProps The database user name, password and url used for database connection
		@return DBConnectionPool pool
		@throws DBConnectionPoolException if a problem occurs while creating a new pool or pool identifier/database connection properties are null
		*/

	public static DBConnectionPool createConnectionPool(String poolId, Properties dbProps) throws DBConnectionPoolException {
		// Passing 0 as the idle time keeps idle connections open with no timeout, matching the
		// "timeout of idle connections" being unset for this overload.
		return createConnectionPool(poolId, dbProps, 0);
	}
	
		/**
		Create new connection to the database.
		<br>
		Creates new <code>DBConnectionPool</code> with unlimited number of connections.
		@param poolId The identification string of the new <code>DBConnectionPool</code>
		@param dbProps The database user name, password and url used for database connection
		@param maxConnIdleTime The maximum time a connection could be idle until it is closed, useful for limiting the number of open connections
		@return DBConnectionPool pool
		@throws DBConnectionPoolException if a problem occurs while creating a new pool or pool identifier/database connection properties are null
		*/
	
	public static DBConnectionPool createConnectionPool(String poolId, Properties dbProps,
		long maxConnIdleTime) throws DBConnectionPoolException {
		// A count of 0 is passed on to the pool implementation, which this overload's doc treats
		// as an unlimited number of connections.
		return createConnectionPool(poolId, dbProps, maxConnIdleTime, 0);
	}
	
		/**
		Create new connection to the database.
		<br>
		Creates new <code>DBConnectionPool</code>.
		The number of the connections cannot exceed the maximum value.
		<br>
		Before starting creating the instance of a DBConnectionPool the method checks whether the DBConnectionPool with the
		provided name already exists.
		<br>If the DBConnectionPool with the provided identificator already exists no new DBConnectionPool instance will be created
		but a reference to the existing instance with the provided identificator will be returned instead.
		@param poolId The identification string of the new <code>DBConnectionPool</code>
		@param dbProps The database user name, password and url used for database connection
		@param maxConnIdleTime The maximum time a connection could be idle until it is closed, useful for limiting the number of open connections
		@param maxConnCount Maximum number of connections in the pool, the pool will not create more than this many
		@return DBConnectionPool pool
		@throws DBConnectionPoolException if identification string or database connection properties are not provided and if problem occurs while creating a new pool
		*/ 	
	
	public static synchronized DBConnectionPool createConnectionPool(String poolId, Properties dbProps,
		long maxConnIdleTime, int maxConnCount) throws DBConnectionPoolException {
		// Pools are keyed by poolId in a static map shared by the whole JVM, so the same id always
		// refers to the same pool across callers; the map is used under the class lock.
		logger.log(Level.FINEST, "createConnectionPool called with poolId: " + poolId
			+ ", maxConnIdleTime: " + maxConnIdleTime + " and maxConnCount: " + maxConnCount);
			
			// Check existing
		if (containsPool(poolId)) {
			// An existing pool is returned as is: the new dbProps, idle time and count are
			// ignored, so a second call cannot reconfigure a pool.
			logger.log(Level.FINE, "The connection pool with id: " + poolId + " already exists."
				+ " Returning existing instance.");
			return getConnectionPool(poolId);
		}
		
			// Check the identifier
		if ((poolId == null) || ("".equals(poolId))) {
			// This check comes after the lookup, so a null id only reaches here when no pool is
			// stored under null.
			logger.log(Level.WARNING, "Cannot create connection pool: the pool id not given.");
			throw new DBConnectionPoolException("poolId parameter has to be defined");
		}
		
			// Check the properties
		if (dbProps == null) {
			logger.log(Level.WARNING, "Cannot create connection pool: the connection properties not given.");
			throw new DBConnectionPoolException("dbProps parameter has to be defined");
		}
		
			// Create the connection pool data source
		ConnectionPoolDataSource cpds = null;
		// Factory class lookup order: dbProps, then the system property of the same name, then the
		// obsolete "cpdsFactory" system property, then the Oracle default. For example, dbProps
		// without the key but
		// -Dcom.veldetia.cs.db.pool.cpds_factory=com.veldetia.cs.db.pool.HSQLCPDSFactory selects
		// HSQL.
		String cpdsFactoryName = dbProps.getProperty(CPDS_FACTORY_PROPERTY_NAME,
			System.getProperty(
				CPDS_FACTORY_PROPERTY_NAME, 
				System.getProperty(OLD_CPDS_FACTORY_PROPERTY_NAME, DEFAULT_CPDS_FACTORY)));
		logger.log(Level.FINEST, "Using connection pool data source factory: " + cpdsFactoryName);
		DBConnectionPoolDataSourceFactory cpdsFactory = null;
		try {
			// The factory class must have a public no-argument constructor and implement
			// DBConnectionPoolDataSourceFactory; otherwise the generic catch below wraps the
			// error.
			cpdsFactory = (DBConnectionPoolDataSourceFactory)Class.forName(
				cpdsFactoryName).newInstance();
			cpds = cpdsFactory.create(dbProps);
		} catch (DBConnectionPoolException dbcpe) {
			logger.log(Level.WARNING, "DBConnectionPoolException caught while creating connection pool"
				+ " with id " + poolId, dbcpe);
			// Factory exceptions are rethrown unchanged so their messages reach the caller;
			// anything else is converted to a DBConnectionPoolException.
			throw dbcpe;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unknown exception caught while creating connection pool with id " + poolId, e);
			throw new DBConnectionPoolException("Connection pool data source initialisation failed: " + e);
		}
		// A factory may return null instead of throwing, for example JNDICPDSFactory when the
		// lookup yields null, so the result is checked explicitly.
		if (cpds == null) {
			logger.log(Level.WARNING, "Connection pool data source factory failed to create connection pool data source");
			throw new DBConnectionPoolException("Failed to create pool with factory " + cpdsFactoryName);
		}
		
			// Create the connection pool
		DBConnectionPool pool = null;
		// The pool implementation is chosen the same way, from dbProps, then the system property,
		// then DBConnectionCache, but there is no obsolete fallback name.
		String poolImplClass = dbProps.getProperty(
			DBPOOL_IMPL_PROPERTY_NAME,
			System.getProperty(DBPOOL_IMPL_PROPERTY_NAME, DEFAULT_DBPOOL_IMPL));
		logger.log(Level.FINEST, "Using DBConnectionPool implementation: " + poolImplClass);
		try {
			pool = (DBConnectionPool)Class.forName(poolImplClass).newInstance();
			// The pool must be fully configured before start(); the tester comes from the same
			// factory instance that built the data source, so the factory's validation query
			// applies.
			pool.setName(poolId);
			pool.setConnectionPoolDataSource(cpds);
			pool.setMaxConnIdleTime(maxConnIdleTime);
			pool.setMaxConnectionCount(maxConnCount);
			pool.setVerifyConnectionsEnabled(true);
			// This tester may be null, because JNDICPDSFactory returns none unless validationQuery
			// is set.
			pool.setDBConnectionTester(cpdsFactory.getConnectionTester());
				// Start the pool
			pool.start();
		} catch (DBConnectionPoolException dbcpe) {
			logger.log(Level.WARNING, "DBConnectionPoolException caught while creating connection pool: "
				+ poolImplClass);
			throw dbcpe;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception caught while creating connection pool: " + poolImplClass);
			// Unlike the data source step, the cause is neither logged nor included here; only the
			// implementation class name is reported.
			throw new DBConnectionPoolException("Failed to create connection pool " + poolImplClass);
		}
		
			// Add the pool to connection cache
		connectionCacheMap.put(poolId, pool);
		
		// The pool is registered only after start() succeeds, so a failed creation leaves no entry
		// and can be retried with the same id.
		logger.log(Level.FINE, "New connection pool created with id: " + poolId);
		return pool;
	}
	
		/**
		Getting the identified database connection pool.
		@param poolId The identification string of the <code>DBConnectionPool</code>
		@return The database connection pool
		*/

	public static synchronized DBConnectionPool getConnectionPool(String poolId) {
		logger.log(Level.FINEST, "getConnectionPool called with pool id: " + poolId);
		return (DBConnectionPool)connectionCacheMap.get(poolId);
	}

		/**
		Make (or reuse) connection to database.
		<br>
		Make connection to database. If the same database connection has been already made simply
		reuse this identified connection.
		@param poolId The identification string of the <code>DBConnectionPool</code>
		@return Connection connection to the database
		@throws DBConnectionPoolException if database connection couldn't be created or reused based on provided pool identifier
		*/ 	

	public static Connection getConnection(String poolId) throws DBConnectionPoolException {
		// A timeout of 0 is forwarded unchanged; what it means is up to the pool implementation.
		return getConnection(poolId, 0);
	}
		
		/**
		Create new connection to the database.
		<br>
		Creates new connection to the database with the provided identification string and a predefined maximum time for
		the requesting thread to wait for connection (before throwing an exception).
		<br>
		The number of the connections cannot exceed the maximum value.
		@param poolId The identification string of the <code>DBConnectionPool</code>
		@param timeout The maximum amount of time, in milliseconds, to wait for a connection
		@return Connection connection to the database
		@throws DBConnectionPoolException if Connection couldn't be created or reused for the specified poolId
		*/		
	
	public static Connection getConnection(String poolId, long timeout) throws DBConnectionPoolException {
		logger.log(Level.FINEST, "getConnection called with pool id: " + poolId);
		DBConnectionPool pool = getConnectionPool(poolId);
		
		if (pool == null) {
			logger.log(Level.WARNING, "Connection pool with id " + poolId + " not found");
			throw new DBConnectionPoolException(
				"No database connection pool found for identifier " + poolId);
		}
		
		return pool.getConnection(timeout);
	}
	
		/**
		Check if there exists a pool for the specified poolId
		@param poolId The identification string of the <code>DBConnectionPool</code>
		@return true if a connection pool exists, false otherwise
		*/
	
	public static synchronized boolean containsPool(String poolId) {
		logger.log(Level.FINEST, "containsPool called with pool id: " + poolId);
		return connectionCacheMap.containsKey(poolId);
	}

		/**
		Delete database connection pool.
		@param poolId The identification string of the <code>DBConnectionPool</code>
		@throws DBConnectionPoolException if pool with identification string is not found, still has opened connections or some other pool exception
		*/ 	

	public static synchronized void deletePool(String poolId) throws DBConnectionPoolException {
		logger.log(Level.FINEST, "deletePool called with pool id: " + poolId);
		// A pool with connections in use stays registered and running.
		DBConnectionPool pool = (DBConnectionPool)connectionCacheMap.get(poolId);
		
		if (pool == null) {
			logger.log(Level.WARNING, "Failed to delete connection pool " + poolId + ": No pool with id " + poolId + " found");
			throw new DBConnectionPoolException("Pool id [" + poolId + "] not found");
		}
		
		if (pool.getInUseConnectionCount() > 0) {
			logger.log(Level.WARNING, "Failed to delete connection pool " + poolId + ": Pool has "
				+ pool.getInUseConnectionCount() + " open connections");
			throw new DBConnectionPoolException("Pool has open connections");
		}
		
		// Stopping comes last; after this point getConnection with this id fails with "not found".
		connectionCacheMap.remove(poolId);
		pool.stop();
		logger.log(Level.FINE, "Connection pool with id " + poolId + " deleted.");
	}
	
}
