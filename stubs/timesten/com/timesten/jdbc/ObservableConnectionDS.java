/*
 * STAND-IN, not part of the product: the TimesTen JDBC driver is served by no registry. This
 * small ConnectionPoolDataSource holds the members TimesTenCPDSFactory calls and opens its
 * connections through java.sql.DriverManager with the URL, user and password set on it.
 */
package com.timesten.jdbc;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class ObservableConnectionDS implements ConnectionPoolDataSource {

    private String url;
    private String user;
    private String password;
    private int maxStatements;
    private int loginTimeout;
    private PrintWriter logWriter;

    public void setUrl(String url) { this.url = url; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setMaxStatements(int maxStatements) { this.maxStatements = maxStatements; }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(user, password);
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        java.sql.Connection connection = DriverManager.getConnection(url, user, password);
        // Unlike JDBC pooled connections, which hand out a logical handle whose close returns it
        // to the pool and tells listeners, this returns the physical connection itself, so closing
        // it ends it, and listeners are ignored.
        return new PooledConnection() {
            public java.sql.Connection getConnection() { return connection; }
            public void close() throws SQLException { connection.close(); }
            public void addConnectionEventListener(javax.sql.ConnectionEventListener l) { }
            public void removeConnectionEventListener(javax.sql.ConnectionEventListener l) { }
            public void addStatementEventListener(javax.sql.StatementEventListener l) { }
            public void removeStatementEventListener(javax.sql.StatementEventListener l) { }
        };
    }

    public PrintWriter getLogWriter() { return logWriter; }
    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
    public int getLoginTimeout() { return loginTimeout; }
    public Logger getParentLogger() { return Logger.getLogger("com.timesten.jdbc"); }
}
