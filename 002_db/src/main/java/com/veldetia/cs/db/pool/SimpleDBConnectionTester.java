package com.veldetia.cs.db.pool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
Simple database connection tester
Takes a SQL query as a parameter and if this query works everything is cool.
*/

public class SimpleDBConnectionTester implements DBConnectionTester {
	
	private String validationQuery;
	
		// The Logger for reporting events
	private Logger logger = Logger.getLogger("com.veldetia.cs.db.pool");
	
	/**
	 * Never called; a tester is always built with a query.
	 */
	private SimpleDBConnectionTester() {
		// Does nothing
	}

	/**
	Constructor which sets the validation query used to validate database connection
	@param query The validation query
	*/
	
	public SimpleDBConnectionTester(String query) {
		validationQuery = query;
	}
	
	/**
	Test validity of the database connection provided
	@param con Database connection to be tested
	@throws DBConnectionPoolException if exception happens while testing database connection
	*/
	
	public void test(Connection con) throws DBConnectionPoolException {
		if (con == null) {
			throw new DBConnectionPoolException("Provided connection is null");
		}
		
		// A null query skips validation and counts the connection as good, with only a warning
		// logged.
		if (validationQuery == null) {
			logger.warning("SimpleDBConnectionTester failed to test connection"
				+ " because the validation query is not set");
			return;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			logger.finest("Validating connection with query: " + validationQuery);
			ps = con.prepareStatement(validationQuery);
			// The query only has to execute; returning no rows still passes, which the Oracle
			// "WHERE 1=0" query relies on.
			rs = ps.executeQuery();
			logger.finest("Connection OK");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Connection test failed", e);
			throw new DBConnectionPoolException("Exception caught while checking connection", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				// Close failures are logged but never turn a passed test into a failure.
				logger.log(Level.WARNING, "Exception caught while closing result set and statement", e);
			}
		}
	}
	
	/**
	Set validation query to process with
	@param query The validation query to process with
	*/
	
	public void setValidationQuery(String query) {
		this.validationQuery = query;
	}
}
