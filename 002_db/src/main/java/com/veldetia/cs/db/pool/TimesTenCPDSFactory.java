package com.veldetia.cs.db.pool;

import com.timesten.jdbc.ObservableConnectionDS;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;

/**
 *  Implementation of {@code DBConnectionPoolDataSourceFactory} interface that 
 * creates Oracle TimesTen ConnectionPoolDataSourcess.
 */
public class TimesTenCPDSFactory implements DBConnectionPoolDataSourceFactory {
    
    public static Logger logger = Logger.getLogger("com.veldetia.cs.db.pool.TimesTenCPDSFactory");

    /** Default value for the database's statement cache size. */
    public static final int DEFAULT_STATEMENT_CACHE_SIZE = 10;
    
    /**
     * The tester is created once per factory, so a validationQuery passed to create() changes it
     * for every later caller of getConnectionTester(); the WHERE 1=0 clause makes the default
     * query return no rows while still reaching the database.
     */
    private DBConnectionTester connectionTester = new SimpleDBConnectionTester("SELECT 1 FROM SYS.MONITOR WHERE 1=0");
        
    /**
     * Creates a TimesTen PoolConnectionDataSource.
     * The returned {@code ConnectionPoolDataSource} is an instance of
     * {@code ObservableConnectionDS}.
     * 
     * @param  dbProps A set of properties that specify the database connection settings.
     *                 The following properties are accepted:
     * <p><ul>
     * <li> {@code url} - not optional, it may be on any accepted format
     * <li> {@code username} - optional
     * <li> {@code password} - optional
     * <li> {@code validationQuery} - optional
     * <li> {@code com.veldetia.cs.db.pool.use_statement_cache} - optional, if true then the statement cache
      *      size will be equal to {@link #DEFAULT_STATEMENT_CACHE_SIZE}.
     * </ul>
     * 
     * @return   The initialized TimesTen {@code ConnectionPoolDataSource}
     * @throws   DBConnectionPoolException if a required property is missing or
     *           an {@code Exception} is caught
     */    
    public ConnectionPoolDataSource create(Properties dbProps) throws DBConnectionPoolException { 

        if(dbProps==null)
            throw new DBConnectionPoolException("dbProps parameter has to be defined");

        // username and password
        String username = dbProps.getProperty(DBConnectionPoolManager.USER_PROPERTY_NAME);
        // Missing credentials are logged, not rejected; an empty string is still passed to the
        // data source below, only null is skipped.
        if(username==null || "".equals(username))
            logger.finest("Username  for TimesTen connection not specified");

        String password = dbProps.getProperty(DBConnectionPoolManager.PASS_PROPERTY_NAME);
        if(password==null || "".equals(password))
            logger.finest("Password for TimesTen connection not specified");
    
        // The url is the one required property; null and empty both fail before any data source is
        // built.
        String dbUrl = dbProps.getProperty(DBConnectionPoolManager.URL_PROPERTY_NAME);
        if(dbUrl==null || "".equals(dbUrl))
            throw new DBConnectionPoolException("Property [url] is not specified");

        // Set connection tester's validation query
        String validationQuery = dbProps.getProperty("validationQuery");
        // Only a non-null value replaces the query, so an empty string is passed on as is while an
        // absent property keeps the previous query.
        if(validationQuery!=null)
            connectionTester.setValidationQuery(validationQuery);

        // check the statement cache property
        boolean statementCacheEnabled = Boolean.parseBoolean(
                dbProps.getProperty(DBConnectionPoolManager.STATEMENT_CACHE_PROPERTY_NAME));
        // The size is fixed at the default; the property only switches caching on, and any value
        // other than a case-insensitive "true" leaves it off.
        int statementCacheSize = DEFAULT_STATEMENT_CACHE_SIZE;
       
        ObservableConnectionDS ttcpds;
        try {
			ttcpds = new ObservableConnectionDS();
	        ttcpds.setUrl(dbUrl);
	        if (username != null)
	        	ttcpds.setUser(username);
	        if (password != null)
	        	ttcpds.setPassword(password);					
	        if (statementCacheEnabled) {
	        	ttcpds.setMaxStatements(statementCacheSize);
	        }
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception caught while initialising TimesTen connection", e);
			throw new DBConnectionPoolException("Failed to initialise TimesTen pool: "+e);
		} 

    	return ttcpds;
    }

	public DBConnectionTester getConnectionTester() {
		return this.connectionTester;
	}

}
