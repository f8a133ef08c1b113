package com.veldetia.cs.db.pool;

import java.sql.Connection;

/**
Database connection tester interface
<br>
Defines an interface to test, if a provided database connection is valid for using
*/

public interface DBConnectionTester {
	/**
	Test a connection
	@param con The database connection to tested
	@throws DBConnectionPoolException if exception happens while testing database connection
	*/
	void test(Connection con) throws DBConnectionPoolException;
	/**
	Set validation query to process with
	@param query The validation query to process with
	*/
	void setValidationQuery(String query);
}
