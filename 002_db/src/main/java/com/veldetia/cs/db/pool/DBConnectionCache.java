/*
 * Pools physical JDBC connections taken from a ConnectionPoolDataSource, keeping idle ones in a
 * free list and checked-out ones in an in-use list, both guarded by the pool's own monitor.
 * getConnection reuses the oldest free connection, opens a new one while the total is under the
 * maximum, or queues the caller on a per-call ClientLock and waits for a handoff. The pool listens
 * on each pooled connection it opens, so connectionClosed either hands a returned connection
 * straight to the oldest waiting client or moves it back to the free list, and
 * connectionErrorOccurred discards it, empties the free list and wakes every waiter empty-handed.
 * Optional daemon threads close all free connections after a quiet idle interval and test free
 * connections every 60 seconds, and a shutdown hook registered by start stops both and closes
 * everything.
 */
package com.veldetia.cs.db.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * getConnection takes its locks in the order ClientLock, getLock, this; connectionClosed and
 * connectionErrorOccurred take this, then the client queue's lock, then a ClientLock.
 */
class DBConnectionCache implements ConnectionEventListener, DBConnectionPool {

    /**
     * No limit.
     */
    public static final int DEFAUL_MAX_CONNECTION_COUNT = Integer.MAX_VALUE;
    public static final String JDBC_DEBUG_PROPERTY_NAME = "com.veldetia.cs.db.pool.jdbc_debug"; //$NON-NLS-1$
    /**
     * Read on each getConnection(long) call; a parseable value replaces the caller's timeout,
     * including the 0 passed by getConnection(), and an unparseable one is logged and ignored.
     */
    public static final String GET_CONNECTION_TIMEOUT_PROPERTY_NAME = "com.veldetia.cs.db.pool.connection_timeout"; //$NON-NLS-1$
    private ConnectionPoolDataSource cpds = null;
    /**
     * Integer.MAX_VALUE stands for no limit; setMaxConnectionCount maps zero or negative counts to
     * it.
     */
    private int maxConnectionCount = Integer.MAX_VALUE;
    /**
     * Idle pooled connections with the oldest at the head: returns are appended, while
     * getConnection and setMaxConnectionCount take from index 0. Guarded by this.
     */
    private List freeConnectionList = new LinkedList();
    /**
     * Pooled connections held by clients, including ones handed straight to a waiting client; the
     * total checked against the maximum is this size plus the free size.
     */
    private List inUseConnectionList = new LinkedList();
    /**
     * Null until setMaxConnIdleTime is given a positive time; notified on every checkout and
     * return to restart its idle timer.
     */
    private DBConnectionMonitor connMonitor = null;
    private Object closeLock = new Object();
    private String name = ""; //$NON-NLS-1$
    /**
     * Set by enabling verification and cleared by disabling it; isVerifyConnectionsEnabled reports
     * whether it is non-null.
     */
    private DBConnectionVerifier connectionVerifier = null;
    private Logger logger = Logger.getLogger("com.veldetia.cs.db.pool"); //$NON-NLS-1$
    /**
     * Waiting clients in arrival order. It is a synchronized list because a timed-out client
     * removes itself while holding only its ClientLock, not this.
     */
    private List clientQueue = Collections.synchronizedList(new LinkedList());
    /**
     * Taken only by getConnection, around its check of the lists, after the client lock and before
     * this.
     */
    private Object getLock = new Object();
    /**
     * Optional; when null, checkFreeConnections tests nothing.
     */
    private DBConnectionTester connectionTester = null;

    DBConnectionCache() throws DBConnectionPoolException {
        // Registers the shutdown hook with no data source set, so one must be given through
        // setConnectionPoolDataSource before getConnection can open connections.
        start();
    }

    DBConnectionCache(String name, ConnectionPoolDataSource cpds) throws DBConnectionPoolException {
        logger.log(Level.FINEST, "DBConnectionCache constructor called with name: " + name); //$NON-NLS-1$
        setName(name);

        // A null source fails here before start, so no shutdown hook is registered for a pool that
        // is never built.
        if (!setConnectionPoolDataSource(cpds)) {
            logger.log(Level.WARNING, "Connection pool data source not specified"); //$NON-NLS-1$
            throw new DBConnectionPoolException("Connection pool datasource cannot be null"); //$NON-NLS-1$
        }

        start();
    }

    public void start() throws DBConnectionPoolException {
        try {
            logger.log(Level.FINEST, "Adding DBConnectionCleaner thread as shutdown hook"); //$NON-NLS-1$
            // Each call adds another DBConnectionCleaner hook; Runtime refuses new hooks once
            // shutdown has begun, and that failure is wrapped as DBConnectionPoolException.
            Runtime.getRuntime().addShutdownHook(
                    new DBConnectionCleaner());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unknown exception caught while adding shutdown hook", e); //$NON-NLS-1$
            throw new DBConnectionPoolException("Unknown exception caught: " + e); //$NON-NLS-1$
        }
    }

    public void setMaxConnectionCount(int count) throws DBConnectionPoolException {
        logger.log(Level.FINEST, "setMaxConnectionCount called with parameter " + count); //$NON-NLS-1$

        synchronized (this) {
            // Example: a count of 0 or -5 gives no limit; a count of 10 gives 10.
            maxConnectionCount = (count > 0) ? count : Integer.MAX_VALUE;

            // Only free connections are trimmed; in-use ones stay open, so the total can remain
            // above the new limit.
            if (maxConnectionCount < getFreeConnectionCount()) {
                logger.log(Level.FINEST, "Closing connections ... "); //$NON-NLS-1$

                try {
                    // Example: a limit of 3 with 5 free gives closeCount 2, and the two oldest
                    // connections at the head are closed.
                    int closeCount = getFreeConnectionCount() - maxConnectionCount;
                    for (int i = 0; i < closeCount; i++) {
                        PooledConnection conn = (PooledConnection) freeConnectionList.remove(0);
                        conn.close();
                    }
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "SQLException caught while closing connection.", e); //$NON-NLS-1$
                    // Each connection leaves the list before its close, so a failure stops the
                    // loop with the failing one and those before it already removed and the rest
                    // still free.
                    throw new DBConnectionPoolException("Failed to close connection: " + e); //$NON-NLS-1$
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Unknown exception caught while closing connection.", e); //$NON-NLS-1$
                    throw new DBConnectionPoolException("Failed to close connection: " + e); //$NON-NLS-1$
                }
            }
        }
    }

    public int getMaxConnectionCount() {
        return maxConnectionCount;
    }

    public boolean setConnectionPoolDataSource(ConnectionPoolDataSource cpds) {
        logger.log(Level.FINEST, "setConnectionPoolDataSource called"); //$NON-NLS-1$
        // A null source leaves the current one in place and returns false.
        if (cpds == null) {
            logger.log(Level.WARNING, "Failed to set connection pool data source: Source null"); //$NON-NLS-1$
            return false;
        }

        this.cpds = cpds;

        return true;
    }

    public Connection getConnection() throws DBConnectionPoolException {
        // Uses timeout 0, so a full pool answers null rather than waiting, unless the timeout
        // property says otherwise.
        return getConnection(0);
    }

    public Connection getConnection(long timeout) throws DBConnectionPoolException {
        if (System.getProperty(DBConnectionCache.GET_CONNECTION_TIMEOUT_PROPERTY_NAME) != null) {
            try {
                // Example: a property value of 5000 makes even getConnection() wait up to 5000 ms.
                timeout = Long.parseLong(System.getProperty(DBConnectionCache.GET_CONNECTION_TIMEOUT_PROPERTY_NAME));
            } catch (NumberFormatException e) {
                logger.warning("The system property " + DBConnectionCache.GET_CONNECTION_TIMEOUT_PROPERTY_NAME //$NON-NLS-1$
                        + " should be number"); //$NON-NLS-1$
            }
        }
        logger.log(Level.FINEST, "getConnection called with timeout: " + timeout); //$NON-NLS-1$


        // A fresh monitor per call, named after the calling thread for its toString; closers find
        // it only through clientQueue.
        ClientLock lock = new ClientLock(Thread.currentThread().getName());

        // Holding the client lock from before it is queued means a closer that picks this client
        // blocks on it until this thread is in wait or has left this block.
        synchronized (lock) {
            synchronized (getLock) {
                synchronized (this) {
                    // Queued before any branch is chosen; each branch that returns while this lock
                    // is held removes it again.
                    clientQueue.add(lock);

                    // Reusing a free connection takes priority over opening a new one, even when
                    // the limit would allow it.
                    if (freeConnectionList.size() != 0) {
                        logger.log(Level.FINEST, "Getting connection from cache ..."); //$NON-NLS-1$
                        PooledConnection conn = null;
                        try {
                            clientQueue.remove(lock);

                            conn = (PooledConnection) freeConnectionList.
                                    remove(0);
                            inUseConnectionList.add(conn);

                            // Notifying the monitor restarts its idle timer, so free connections
                            // are closed only after a full interval with no checkout or return.
                            if (connMonitor != null) {
                                synchronized (connMonitor) {
                                    connMonitor.notify();
                                }
                            }

                            // The PooledConnection moves to the in-use list before getConnection()
                            // runs. If that call fails, it is dropped from the list and closed.
                            return conn.getConnection();
                        } catch (SQLException e) {
                            logger.log(Level.WARNING,
                                    "SQLException caught while getting connection.", e); //$NON-NLS-1$
                            clientQueue.remove(lock);
                            dropConnection(conn);
                            throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Unknown exception caught while getting connection.", e); //$NON-NLS-1$
                            clientQueue.remove(lock);
                            dropConnection(conn);
                            throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                        }
                    } else if (getConnectionCount() < maxConnectionCount) {
                        logger.log(Level.FINEST, "No open connections available."); //$NON-NLS-1$
                        PooledConnection conn = null;
                        try {
                            logger.log(Level.FINEST, "Opening new pooled connection ..."); //$NON-NLS-1$

                            conn = cpds.getPooledConnection();
                            // This listener is how returns and errors on the new connection reach
                            // connectionClosed and connectionErrorOccurred.
                            conn.addConnectionEventListener(this);
                            // Counted as in use before getConnection runs on it, so a failure
                            // below is undone by dropConnection.
                            inUseConnectionList.add(conn);

                            if (connMonitor != null) {
                                synchronized (connMonitor) {
                                    connMonitor.notify();
                                }
                            }

                            clientQueue.remove(lock);
                            return conn.getConnection();
                        } catch (SQLException e) {
                            logger.log(Level.WARNING,
                                    "SQLException caught while getting connection.", e); //$NON-NLS-1$
                            clientQueue.remove(lock);
                            // conn is still null when getPooledConnection itself failed;
                            // dropConnection ignores null.
                            dropConnection(conn);
                            throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Unknown exception caught while getting connection.", e); //$NON-NLS-1$
                            clientQueue.remove(lock);
                            dropConnection(conn);
                            throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                        }
                    } else if (timeout == 0) {
                        clientQueue.remove(lock);
                        return null;
                    }
                }
            }

            // From here only the client lock is held, so a closer can take this, dequeue the
            // client and hand it a connection while it waits.
            logger.log(Level.FINEST, "Waiting for connection to be available ..."); //$NON-NLS-1$

            if (timeout > 0) {
                long startTime = System.currentTimeMillis();

                try {
                    // Releases only the client lock. A closing or failing connection delivers its
                    // PooledConnection, or null, through the lock and marks it with setHasConnection.
                    long msToWait = timeout;
                    // Example: with timeout 1000 and a wake-up at 400 ms, msToWait becomes 600;
                    // the loop ends when a handoff sets hasConnection or the time is used up.
                    while (!lock.hasConnection && msToWait > 0) {
                        lock.wait(msToWait);
                        msToWait = timeout - (System.currentTimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    // An interrupt ends the timed wait early, and the client goes on as if its
                    // time had run out.
                    logger.log(Level.WARNING, "Exception caught while waiting for lock.", e); //$NON-NLS-1$
                }
                // A client that a closer has already taken from the queue waits for its handoff.
                while (!lock.hasConnection && !clientQueue.remove(lock)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        logger.log(Level.WARNING, "Exception caught while waiting for lock.", e); //$NON-NLS-1$
                    }
                }

                // A handed-off connection never went back to the free list and is still counted in
                // use; getConnection on it gives this client a new handle.
                if (lock.hasConnection) {
                    logger.log(Level.FINEST, "Client got connection."); //$NON-NLS-1$
                    try {
                        PooledConnection conn = lock.getConnection();
                        // Null is what connectionErrorOccurred hands every waiter.
                        if (conn == null) {
                            throw new DBConnectionPoolException("Failed get connection. Probably the database is not available"); //$NON-NLS-1$
                        } else {
                            return conn.getConnection();
                        }
                    } catch (DBConnectionPoolException e) {
                        throw e;
                    } catch (SQLException e) {
                        logger.log(Level.WARNING, "SQLException caught while getting connection.", e); //$NON-NLS-1$
                        // The handed connection is still in the in-use list, so dropConnection
                        // takes it out and closes it.
                        dropConnection(lock.getConnection());
                        throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Unknown exception caught while getting connection.", e); //$NON-NLS-1$
                        dropConnection(lock.getConnection());
                        throw new DBConnectionPoolException("Failed to get connection: " + e); //$NON-NLS-1$
                    }
                }
            }

            // Reached on timeout or interrupt, after which the client is no longer a candidate for a
            // handoff.
            clientQueue.remove(lock);
            return null;
        }

    }

    public String getName() {
        return name;
    }
    
    public DBConnectionTester getDBConnectionTester(){
    	return connectionTester;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDBConnectionTester(DBConnectionTester connectionTester) {
        this.connectionTester = connectionTester;
    }

    public synchronized void setVerifyConnectionsEnabled(boolean b) {
        if (b) {
            if (connectionVerifier == null) {
                logger.log(Level.FINEST, "Starting connection verifier ..."); //$NON-NLS-1$
                // The poll interval is fixed at 60 seconds; enabling again keeps the running
                // verifier.
                connectionVerifier = new DBConnectionVerifier(60);
                connectionVerifier.start();

                logger.log(Level.FINEST,
                        "Connection vrifier started with poll interval 60 seconds."); //$NON-NLS-1$
            } else
                logger.log(Level.FINEST, "Connection verifier already started."); //$NON-NLS-1$
        } else {
            if (connectionVerifier != null) {
                logger.log(Level.FINEST, "Stopping connection verifier."); //$NON-NLS-1$
                // Interrupts the verifier's sleep so it sees 0 and leaves its loop; clearing the
                // field lets a later enable start a new thread.
                connectionVerifier.setPollInterval(0);
                connectionVerifier = null;
            } else
                logger.log(Level.FINEST, "Connection verifier already disabled."); //$NON-NLS-1$
        }
    }

    public synchronized boolean isVerifyConnectionsEnabled() {
        return connectionVerifier != null;
    }

    synchronized void closeAllConnections() throws DBConnectionPoolException {
        logger.log(Level.FINEST, "closeAllConnections called."); //$NON-NLS-1$

        closeFreeConnections();

        closeInUseConnections();
    }

    /**
     * The pool lock is held throughout, so no checkout or return runs while the threads are told
     * to stop and the lists are emptied.
     */
    public synchronized void stop() throws DBConnectionPoolException {
        logger.log(Level.FINEST, "stop called."); //$NON-NLS-1$

        if (connMonitor != null) {
            logger.log(Level.FINEST, "Shutting connection monitor thread ..."); //$NON-NLS-1$
            // An idle time of 0 notifies the monitor, which then leaves its loop; a later positive
            // idle time starts a new one.
            connMonitor.setMaxConnIdleTime(0);
        }

        if (connectionVerifier != null) {
            logger.log(Level.FINEST, "Shutting connection verifier thread ..."); //$NON-NLS-1$
            connectionVerifier.setPollInterval(0);
        }

        logger.log(Level.FINEST, "Closing all connections ..."); //$NON-NLS-1$
        closeAllConnections();
    }

    public synchronized void closeFreeConnections() throws DBConnectionPoolException {
        logger.log(Level.FINEST, "closeFreeConnections called."); //$NON-NLS-1$

        PooledConnection pooledConnection;
        Exception exception = null;
        for (Iterator it = freeConnectionList.iterator(); it.hasNext();) {
            pooledConnection = (PooledConnection) it.next();

            try {
                logger.log(Level.FINEST, "Closing pooled connection ..."); //$NON-NLS-1$

                // The listener goes first so no event from this connection reaches the pool after
                // it leaves the free list.
                pooledConnection.removeConnectionEventListener(this);
                pooledConnection.close();
            } catch (SQLException e) {
                logger.log(Level.WARNING, "SQLException caught while closing connection.", e); //$NON-NLS-1$
                exception = e;
            } catch (Exception e) {
                logger.log(Level.WARNING, "Unknown exception caught while closing connection.", e); //$NON-NLS-1$
                exception = e;
            }

            // Each connection is removed even when its close fails, so the list ends empty and
            // only the last failure is reported. Example: with three free connections and a
            // failure on the second, all three leave the list and the second's exception is
            // thrown.
            it.remove();
        }

        if (exception != null)
            throw new DBConnectionPoolException("Failed to close all connections: " + exception); //$NON-NLS-1$
        else
            logger.log(Level.FINE, "All free connections shut");
    }

    private synchronized void closeInUseConnections() throws DBConnectionPoolException {
        logger.log(Level.FINEST, "closeInUseConnections called."); //$NON-NLS-1$

        PooledConnection conn;
        Exception exception = null;
        // Closes the physical connections behind handles clients may still hold; with the listener
        // removed first, no event from them comes back into the pool.
        for (Iterator it = inUseConnectionList.iterator(); it.hasNext();) {
            conn = (PooledConnection) it.next();
            try {
                logger.log(Level.FINE, "Closing connection ..."); //$NON-NLS-1$

                conn.removeConnectionEventListener(this);
                conn.close();
            } catch (SQLException e) {
                logger.log(Level.WARNING, "SQLException caught while closing connection.", e); //$NON-NLS-1$
                exception = e;
            } catch (Exception e) {
                logger.log(Level.WARNING, "Unknown exception caught while closing connection.", e); //$NON-NLS-1$
                exception = e;
            }

            it.remove();
        }

        if (exception != null)
            throw new DBConnectionPoolException("Failed to close all connections: " + exception); //$NON-NLS-1$
        else
            logger.log(Level.FINE, "All in use connections closed.");
    }

    public int getFreeConnectionCount() {
        return freeConnectionList.size();
    }

    public int getInUseConnectionCount() {
        return inUseConnectionList.size();
    }

    public int getConnectionCount() {
        return getFreeConnectionCount() + getInUseConnectionCount();
    }

    /**
     * Counts only clients still queued; one that a closer has dequeued but not yet handed a
     * connection is not included.
     */
    public int getClientQueueLength() {
        return clientQueue.size();
    }

    /**
     * Takes the oldest waiting client from the queue, or null when none waits. A client that times
     * out leaves the queue without this pool's lock, so the check and the removal are one step.
     */
    private ClientLock nextClient() {
        synchronized (clientQueue) {
            return clientQueue.isEmpty() ? null : (ClientLock) clientQueue.remove(0);
        }
    }

    /**
     * @param event Event.
     */
    public void connectionClosed(ConnectionEvent event) {
        logger.log(Level.FINEST, "Connection closed event received"); //$NON-NLS-1$

        // The event source is the pooled connection whose logical handle was closed.
        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        synchronized (this) {

            logger.log(Level.FINEST, "Returning connection to cache ..."); //$NON-NLS-1$

            // Each return restarts the monitor's idle timer, as each checkout does.
            if (connMonitor != null) {
                synchronized (connMonitor) {
                    connMonitor.notify();
                }
            }

            ClientLock lock = nextClient();
            if (lock != null) {
                synchronized (lock) {
                    // The connection goes straight to the oldest waiter and stays in the in-use
                    // list; the waiter's own getConnection opens a new handle on it.
                    lock.setConnection(pooledConnection);
                    lock.setHasConnection();
                }
            } else {
                // Connection will just be returned back to the free connection list
                if (pooledConnection != null) {
                    inUseConnectionList.remove(pooledConnection);
                    // Appended at the tail, so getConnection hands out the connection that has
                    // been free longest.
                    freeConnectionList.add(pooledConnection);
                } else {
                    logger.log(Level.WARNING, "No connection found from ConnectionEvent."); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * @param event Event.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
        logger.log(Level.WARNING, "Connection error occurred event received. Reason: " + event.getSQLException()); //$NON-NLS-1$

        PooledConnection pooledConnection = (PooledConnection) event.getSource();
        if (pooledConnection == null) {
            logger.log(Level.WARNING, "No connection found from ConnectionEvent."); //$NON-NLS-1$
            return;
        }
        // The listener goes first so closing this connection sends the pool no further events.
        pooledConnection.removeConnectionEventListener(this);

        try {
            logger.log(Level.FINEST, "Closing broken connection (possibly throws exception) ..."); //$NON-NLS-1$

            // Closed before the pool lock is taken; errors from closing a broken connection are
            // expected and logged at FINEST only.
            pooledConnection.close();
        } catch (SQLException e) {
            logger.log(Level.FINEST, "SQLException caught while closing broken connection. This was expected.", e); //$NON-NLS-1$
        } catch (Exception e) {
            logger.log(Level.FINEST, "Unknown exception caught while closing connection.", e); //$NON-NLS-1$
        }

        synchronized (this) {
            inUseConnectionList.remove(pooledConnection);

            try {
                // All free connections are closed too, so the next request with room under the
                // limit opens a fresh one from the data source.
                closeFreeConnections();
            } catch (DBConnectionPoolException e) {
                logger.log(Level.WARNING, "Failed to close free connections: " + e); //$NON-NLS-1$
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to close free connections: " + e); //$NON-NLS-1$
            }

            logger.log(Level.FINEST, "Removing threads that are waiting for connection ..."); //$NON-NLS-1$
            ClientLock lock;
            // Every waiter is woken with a null connection, which getConnection turns into
            // DBConnectionPoolException instead of a further wait.
            while ((lock = nextClient()) != null) {
                synchronized (lock) {
                    lock.setConnection(null);
                    lock.setHasConnection();
                }
            }
        }
    }

    public boolean setMaxConnIdleTime(long maxConnIdleTime) {
        logger.log(Level.FINEST, "setMaxConnIdleTime called with maxConnIdleTime " + maxConnIdleTime); //$NON-NLS-1$

        // Units are seconds; 0 stops a running monitor or does nothing when none runs, and a
        // negative time is refused.
        if (maxConnIdleTime < 0) {
            logger.log(Level.WARNING,
                    "Failed to set max connection idle time: time less than 0."); //$NON-NLS-1$
            return false;
        }

        // A monitor that has left its loop is no longer alive and is replaced by a new thread when
        // the time is positive.
        if (connMonitor == null || !connMonitor.isAlive()) {
            if (maxConnIdleTime != 0) {
                logger.log(Level.FINEST, "Starting connection monitor thread ..."); //$NON-NLS-1$
                connMonitor = new DBConnectionMonitor(maxConnIdleTime);
                connMonitor.start();
            }
        } else {
            // Changing a running monitor wakes it, and its loop takes the new interval.
            connMonitor.setMaxConnIdleTime(maxConnIdleTime);
        }

        return true;
    }

    public long getMaxConnIdleTime() {
        if (connMonitor != null) {
            return connMonitor.getMaxConnIdleTime();
        } else {
            // 0 means no idle closing; a monitor that has stopped also reports 0, since its loop
            // ends only on a time of 0.
            return 0;
        }
    }

    /**
     * Broken free connections are dropped from the list and closed.
     */
    synchronized void checkFreeConnections() {
        logger.log(Level.FINEST, "Verifying free connections ..."); //$NON-NLS-1$

        PooledConnection pconn;

        // Runs under the pool lock, so no checkout or return happens while the free connections
        // are tested.
        for (Iterator iter = freeConnectionList.iterator(); iter.hasNext();) {
            pconn = (PooledConnection) iter.next();

            // Remove connection event listener
            // We don't want to remove connections from free connections
            // list if there is a error
            pconn.removeConnectionEventListener(this);
            try {
                if (connectionTester != null) {
                    // The tester gets a logical handle on the pooled connection; any exception it
                    // throws marks the connection broken.
                    connectionTester.test(pconn.getConnection());
                } else {
                    logger.finest("Connection tester not set");
                }
            } catch (Exception e) {
                //i.e. if connection is not valid.
                logger.log(Level.WARNING, "Broken connection found from free connections. Removing connection ..."); //$NON-NLS-1$
                iter.remove();
                dropConnection(pconn);
                continue;
            }

            // Only connections that passed are listened to again; a dropped one keeps no listener.
            pconn.addConnectionEventListener(this);
        }
    }

    /**
     * Takes a failed pooled connection out of the in-use list and closes it without events.
     */
    private synchronized void dropConnection(PooledConnection conn) {
        // Null is ignored, which covers a failure before a connection was obtained.
        if (conn == null) {
            return;
        }
        // Also called for broken free connections, where this removal simply finds nothing.
        inUseConnectionList.remove(conn);
        conn.removeConnectionEventListener(this);
        try {
            conn.close();
        } catch (Exception e) {
            // Close failures are logged and swallowed since the connection is being discarded
            // anyway.
            logger.log(Level.FINEST, "Exception caught while closing broken connection.", e); //$NON-NLS-1$
        }
    }

    /**
     * Daemon thread, so it does not keep the JVM running; it closes free connections once
     * maxConnIdleTime seconds pass with no notify.
     */
    class DBConnectionMonitor extends Thread {
        private long maxConnIdleTime = 0;

        DBConnectionMonitor(long maxIdleTime) {
            super();
            setDaemon(true);
            setName("DBConnectionMonitor"); //$NON-NLS-1$
            setMaxConnIdleTime(maxIdleTime);
        }

        /**
         * Synchronized with the wait in run, so the notify wakes the monitor at once to take the
         * new time.
         */
        synchronized void setMaxConnIdleTime(long maxConnIdleTime) {
            this.maxConnIdleTime = maxConnIdleTime;
            notify();
        }

        synchronized long getMaxConnIdleTime() {
            return maxConnIdleTime;
        }

        public void run() {
            logger.log(Level.FINEST, "Connection monitor started ..."); //$NON-NLS-1$

            // Seconds converted to milliseconds, again under the lock before each wait, so an idle
            // time set at any moment is taken. Example: 300 seconds gives 300000 ms.
            long maxConnIdleTimeMillis = maxConnIdleTime * 1000;
            while (isAlive() && maxConnIdleTime > 0) {
                try {
                    logger.log(Level.FINEST, "Sleeping for max " + maxConnIdleTime + " seconds ..."); //$NON-NLS-1$ //$NON-NLS-2$
                    synchronized (this) {
                        maxConnIdleTimeMillis = maxConnIdleTime * 1000;
                        // An idle time of 0 set since the loop check ends the loop instead.
                        if (maxConnIdleTimeMillis <= 0) {
                            continue;
                        }
                        long startTime = System.currentTimeMillis();
                        wait(maxConnIdleTimeMillis);
                        long waitTime = System.currentTimeMillis() - startTime;
                        // Example: with an idle time of 300 s and a checkout after 120 s, waitTime
                        // is about 120000, below 300000, so the timer starts over instead of
                        // closing.
                        if (waitTime < maxConnIdleTimeMillis) {
                            logger.log(Level.FINEST, "DBConnectionMonitor notified"); //$NON-NLS-1$
                            continue;
                        }
                    }
                } catch (InterruptedException ie) {
                    logger.log(Level.FINEST, "DBConnectionMonitor interrupted"); //$NON-NLS-1$
                    continue;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "DBConnectionMonitor caught exception while waiting for notify: " + e); //$NON-NLS-1$
                    continue;
                }

                try {
                    logger.log(Level.FINEST, "Closing free connections ..."); //$NON-NLS-1$
                    // Every free connection is closed, not only those idle for the whole interval;
                    // the call takes the pool lock.
                    closeFreeConnections();
                } catch (Exception e) {
                    logger.log(Level.WARNING,
                            "Unknown exception caught while closing  free connections.", e); //$NON-NLS-1$
                }
            }

            logger.log(Level.FINE, "Connection monitor stopped");
        }
    }

    /**
     * Daemon thread that sleeps pollInterval seconds between checkFreeConnections passes and stops
     * when the interval is 0.
     */
    class DBConnectionVerifier extends Thread {
        private long pollInterval = 0;

        DBConnectionVerifier(long pollInterval) {
            super();
            setDaemon(true);
            setName("DBConnectionVerifier"); //$NON-NLS-1$
            setPollInterval(pollInterval);
        }

        void setPollInterval(long pollInterval) {
            this.pollInterval = pollInterval;
            // Interrupting wakes a sleeping verifier so a new interval, or 0 to stop, applies at
            // once.
            interrupt();
        }

        public void run() {
            logger.log(Level.FINEST, "Connection verifier started ..."); //$NON-NLS-1$
            while (isAlive() && pollInterval > 0) {
                try {
                    logger.log(Level.FINEST, "Waiting " + pollInterval + " seconds until checking the connections ..."); //$NON-NLS-1$ //$NON-NLS-2$
                    // Example: the 60-second interval gives a sleep of 60000 ms.
                    sleep(pollInterval * 1000);
                } catch (InterruptedException ie) {
                    logger.log(Level.FINEST, "DBConnectionVerifier interrupted"); //$NON-NLS-1$
                    continue;
                }

                checkFreeConnections();
            }

            logger.log(Level.FINE, "Connection verifier stopped");
        }
    }

    /**
     * Run by the JVM at shutdown, as registered by start.
     */
    class DBConnectionCleaner extends Thread {

        public void run() {
            try {
                // A time of 0 stops a running monitor; verification is then turned off and every
                // connection closed, with any exception swallowed so the hook ends quietly.
                setMaxConnIdleTime(0);
                setVerifyConnectionsEnabled(false);

                closeAllConnections();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Per-call monitor for one waiting client; hasConnection records a handoff so a notify sent
     * before the client waits is not lost, and a null connection marks failure.
     */
    class ClientLock {
        String name = null;
        boolean hasConnection = false;
        PooledConnection connection = null;

        ClientLock(String name) {
            this.name = name;
        }

        public void setConnection(PooledConnection conn) {
            connection = conn;
        }

        public PooledConnection getConnection() {
            return connection;
        }

        public String toString() {
            return name;
        }

        /**
         * notifyAll wakes the client from either wait loop in getConnection.
         */
        synchronized void setHasConnection() {
            hasConnection = true;
            notifyAll();
        }
    }

    /**
     * Always throws; connections come only from the pool's data source.
     */
    public Connection getConnection(String username, String password)
            throws SQLException {
        throw new DBConnectionPoolException("Method not supported"); //$NON-NLS-1$
    }

    /**
     * Log writer and login timeout are not kept; the getters return defaults and the setters do
     * nothing.
     */
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
    }

    public void setLoginTimeout(int seconds) throws SQLException {
    }

    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return false;
    }

    
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new UnsupportedOperationException("Operation not supported");
    }

    /**
     * Returns this pool's own package logger.
     */
    public Logger getParentLogger()
    {
        return logger;
    }
}
