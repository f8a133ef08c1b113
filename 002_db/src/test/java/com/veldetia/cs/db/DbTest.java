/*
 * Tests the db library: tablespace statistics on an in-memory HSQLDB database, the dbinfo XML file
 * of systems, connection pools made by DBConnectionPoolManager, a JNDI lookup, and the property
 * checks of the factories. Most pool tests set the FACTORY system property to choose the class
 * that builds connections and clear it in finally, so a later test falls back to the default.
 * Pools are registered by name in the shared manager, so each test uses its own pool name and
 * database name. The Postgres tests run only when PGPORT is set; otherwise Assume skips them.
 */
package com.veldetia.cs.db;

import static org.junit.Assert.*;

import com.veldetia.cs.db.pool.DBConnectionPool;
import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.cs.db.pool.PostgresCPDSFactory;
import com.veldetia.cs.db.pool.util.JNDIDataSourceFactory;
import com.veldetia.cs.db.util.DBConnectionInfo;
import com.veldetia.cs.db.util.DBInfoException;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.CyclicBarrier;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;
import org.junit.Assume;
import org.junit.Test;

public class DbTest {

    /**
     * Name of the system property holding the class name of the connection data source factory.
     */
    private static final String FACTORY = DBConnectionPoolManager.CPDS_FACTORY_PROPERTY_NAME;

    /**
     * The url, username and password keys that the factories and DBConnectionInfo entries use.
     */
    private static Properties props(String url, String user, String password) {
        Properties p = new Properties();
        p.setProperty("url", url);
        p.setProperty("username", user);
        p.setProperty("password", password);
        return p;
    }

    @Test
    public void dbStatsSumsTablespacesOnOracleStandIn() throws Exception {
        // sql.syntax_ora=true turns on the HSQLDB syntax mode that the script and the DBStats
        // queries are written for.
        Connection conn = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:stats;sql.syntax_ora=true", "SA", "");
        // Comments are stripped before splitting on semicolons, so a semicolon inside a comment
        // can't cut a statement in two; blank pieces are skipped.
        String script = new String(Files.readAllBytes(new File("../stubs/dbstats/user_views.sql").toPath())).replaceAll("--.*", "");
        for (String sql : script.split(";")) {
            if (!sql.isBlank()) {
                conn.createStatement().execute(sql);
            }
        }
        // The expected figures are the sums over the rows the script creates for USERS. An unknown
        // tablespace gives -1, not 0 or an exception.
        assertEquals(1572864, com.veldetia.cs.db.util.DBStats.getFreeSpace("USERS", conn));
        assertEquals(2097152, com.veldetia.cs.db.util.DBStats.getUsedSpace("USERS", conn));
        assertEquals(-1, com.veldetia.cs.db.util.DBStats.getFreeSpace("NONE", conn));
        conn.close();
    }

    @Test
    public void dbinfoFileRoundTrip() throws Exception {
        // The file starts as an empty db-info root so DBConnectionInfo can parse it.
        File file = new File(Files.createTempDirectory("dbinfo").toFile(), "dbinfo.xml");
        Files.write(file.toPath(), "<db-info>\n</db-info>\n".getBytes());
        DBConnectionInfo info = new DBConnectionInfo(file.getPath());
        info.addSystem("SYS", "db", "jdbc:hsqldb:mem:a", "SA", "secret");
        // The password given to addSystem must not appear as plain text in the file.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("secret"));
        // After createBackup the file is gone from its path until rollback brings it back.
        assertTrue(info.createBackup());
        assertFalse(file.exists());
        assertTrue(info.rollback());
        // A URL with angle brackets, an ampersand and quotes must come back unchanged from a fresh
        // read, and so must the new password.
        info.updateSystem("SYS", "db", "jdbc:x://h/db?a=<1>&b=\"2\"", "SA", "other");
        DBConnectionInfo reread = new DBConnectionInfo(file.getPath());
        assertEquals("other", reread.getProperties("SYS").getProperty("password"));
        assertEquals("jdbc:x://h/db?a=<1>&b=\"2\"", reread.getProperties("SYS").getProperty("url"));
        // After deleteSystem, a fresh reader must throw DBInfoException for that id.
        assertTrue(reread.deleteSystem("SYS"));
        try {
            new DBConnectionInfo(file.getPath()).getProperties("SYS");
            fail();
        } catch (DBInfoException expected) {
        }
    }

    @Test
    public void hsqlPoolLimitsReuseAndDelete() throws Exception {
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.HSQLCPDSFactory");
        try {
            // With these two limits the pool gives out one connection, and the second request
            // below gets none.
            DBConnectionPoolManager.createConnectionPool("hsql", props("jdbc:hsqldb:mem:pool", "SA", ""), 0, 1);
            Connection c = DBConnectionPoolManager.getConnection("hsql");
            ResultSet rs = c.createStatement().executeQuery("VALUES 1");
            assertTrue(rs.next());
            long start = System.currentTimeMillis();
            try {
                // While the one connection is held, a 300 ms request may return null or throw.
                // Either way it must have waited; the check uses 250 ms to allow for timer slack.
                assertNull(DBConnectionPoolManager.getConnection("hsql", 300));
            } catch (DBConnectionPoolException expected) {
            }
            assertTrue(System.currentTimeMillis() - start >= 250);
            try {
                // A pool with a connection in use must refuse deletion and stay registered.
                DBConnectionPoolManager.deletePool("hsql");
                fail("deleted with a connection in use");
            } catch (DBConnectionPoolException expected) {
            }
            assertTrue(DBConnectionPoolManager.containsPool("hsql"));
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void concurrentCreationGivesOnePool() throws Exception {
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.HSQLCPDSFactory");
        try {
            DBConnectionPool[] pools = new DBConnectionPool[8];
            // The barrier releases all eight threads at once so their createConnectionPool calls
            // overlap on the same name.
            CyclicBarrier barrier = new CyclicBarrier(pools.length);
            Thread[] threads = new Thread[pools.length];
            for (int i = 0; i < pools.length; i++) {
                int n = i;
                threads[i] = new Thread(() -> {
                    try {
                        barrier.await();
                        // Errors are swallowed here; a failed thread leaves null in its slot, and
                        // assertSame then fails.
                        pools[n] = DBConnectionPoolManager.createConnectionPool("same", props("jdbc:hsqldb:mem:same", "SA", ""));
                    } catch (Exception e) {
                    }
                });
                threads[i].start();
            }
            for (Thread t : threads) {
                t.join();
            }
            for (DBConnectionPool pool : pools) {
                // Every thread must get the one instance registered under the name, so concurrent
                // creation leaves no second pool.
                assertSame(DBConnectionPoolManager.getConnectionPool("same"), pool);
            }
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void jndiLookupGivesPooledDataSource() throws Exception {
        File file = new File(Files.createTempDirectory("jndi").toFile(), "dbinfo.xml");
        Files.write(file.toPath(), "<db-info>\n</db-info>\n".getBytes());
        new DBConnectionInfo(file.getPath()).addSystem("JNDI", "db", "jdbc:hsqldb:mem:jndi", "SA", "");
        // The Reference names JNDIDataSourceFactory with the dbinfo file and system id, so the
        // lookup gets a DataSource built from that entry.
        Reference ref = new Reference("javax.sql.DataSource", JNDIDataSourceFactory.class.getName(), null);
        ref.add(new StringRefAddr("dbinfoFile", file.getPath()));
        ref.add(new StringRefAddr("dbinfoId", "JNDI"));
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
        // Set before the lookup so the pool behind the DataSource uses the HSQLDB factory.
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.HSQLCPDSFactory");
        try {
            InitialContext context = new InitialContext(env);
            context.bind("jdbc-test", ref);
            DataSource ds = (DataSource) context.lookup("jdbc-test");
            assertTrue(ds.getConnection().createStatement().executeQuery("VALUES 1").next());
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void timesTenFactoryThroughStandIn() throws Exception {
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.TimesTenCPDSFactory");
        try {
            // The factory gets an HSQLDB URL, so this test needs no server of its own database.
            DBConnectionPoolManager.createConnectionPool("tt", props("jdbc:hsqldb:mem:tt", "SA", ""));
            assertTrue(DBConnectionPoolManager.getConnection("tt").createStatement().executeQuery("VALUES 1").next());
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void factoriesCheckProperties() throws Exception {
        // Each set lacks one needed part: an empty username, an empty password, or a URL with no
        // database after the host.
        Properties[] bad = {props("jdbc:postgresql://localhost:5432/db", "", "pw"),
            props("jdbc:postgresql://localhost:5432/db", "u", ""), props("jdbc:postgresql://localhost/", "u", "pw")};
        for (Properties p : bad) {
            try {
                new PostgresCPDSFactory().create(p);
                fail(p.toString());
            } catch (DBConnectionPoolException expected) {
            }
        }
        // Without url, the factory reads databaseName and portNumber; a non-numeric port must be
        // rejected.
        Properties noUrl = props("", "u", "pw");
        noUrl.remove("url");
        noUrl.setProperty("databaseName", "db");
        noUrl.setProperty("portNumber", "x");
        try {
            new PostgresCPDSFactory().create(noUrl);
            fail();
        } catch (DBConnectionPoolException expected) {
        }
    }

    @Test
    public void oracleDefaultFactoryFailsWithoutServer() throws Exception {
        try {
            // FACTORY is not set, so the default factory is used against a port with no server.
            // The failure may come at creation or at the first getConnection, and must be
            // DBConnectionPoolException in both cases.
            DBConnectionPoolManager.createConnectionPool("ora", props("jdbc:oracle:thin:@localhost:1:none", "u", "p"));
            DBConnectionPoolManager.getConnection("ora");
            fail();
        } catch (DBConnectionPoolException expected) {
        }
    }

    /**
     * Skips the calling test when PGPORT is unset. Otherwise it sets FACTORY as a side effect,
     * which callers clear in finally.
     */
    private static Properties pgProps() {
        String port = System.getenv("PGPORT");
        Assume.assumeNotNull(port);
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.PostgresCPDSFactory");
        return props("jdbc:postgresql://localhost:" + port + "/postgres", "backend", "backend");
    }

    /** Waits up to three seconds for the query's first column to give the expected number. */
    private static void awaitCount(long expected, Connection c, String sql) throws Exception {
        // Starting at -1 makes at least one query run; the loop ends on a match or after 30 polls
        // of 100 ms each.
        long count = -1;
        for (int i = 0; i < 30 && count != expected; i++) {
            Thread.sleep(100);
            ResultSet rs = c.createStatement().executeQuery(sql);
            rs.next();
            count = rs.getLong(1);
        }
        assertEquals(expected, count);
    }

    @Test
    public void postgresPoolIdleTimeAndDummyPool() throws Exception {
        Properties p = pgProps();
        try {
            DBConnectionPool pool = DBConnectionPoolManager.createConnectionPool("pgidle", p, 100, 0);
            DBConnectionPoolManager.getConnection("pgidle").close();
            // A closed connection goes back to the free list, so one is free.
            assertEquals(1, pool.getFreeConnectionCount());
            // With an idle limit of 1 and a two-second wait, the free connection must be removed.
            // The limit is then set to 0, a connection is returned again, and the limit goes back
            // to 1, after which that connection must also be removed.
            pool.setMaxConnIdleTime(1);
            Thread.sleep(2000);
            assertEquals(0, pool.getFreeConnectionCount());
            pool.setMaxConnIdleTime(0);
            Thread.sleep(200);
            DBConnectionPoolManager.getConnection("pgidle").close();
            pool.setMaxConnIdleTime(1);
            Thread.sleep(2000);
            assertEquals(0, pool.getFreeConnectionCount());

            // The DBPOOL_IMPL property picks the pool class. With DummyPool, close must end the
            // server session, so that backend pid must leave pg_stat_activity.
            p.setProperty(DBConnectionPoolManager.DBPOOL_IMPL_PROPERTY_NAME, "com.veldetia.cs.db.pool.DummyPool");
            DBConnectionPoolManager.createConnectionPool("pgdummy", p);
            Connection c = DBConnectionPoolManager.getConnection("pgdummy");
            ResultSet rs = c.createStatement().executeQuery("SELECT pg_backend_pid()");
            rs.next();
            int pid = rs.getInt(1);
            c.close();
            try (Connection check = DBConnectionPoolManager.getConnection("pgdummy")) {
                // A second connection polls for the pid because the server may list the session
                // for a short time after close.
                awaitCount(0, check, "SELECT count(*) FROM pg_stat_activity WHERE pid = " + pid);
            }
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void postgresPool() throws Exception {
        Properties p = pgProps();
        try {
            DBConnectionPool pool = DBConnectionPoolManager.createConnectionPool("pg", p, 0, 1);
            for (int i = 0; i < 2; i++) {
                // Two borrow-and-close rounds check that the returned connection is reused and
                // still works.
                try (Connection c = DBConnectionPoolManager.getConnection("pg", 1000)) {
                    ResultSet rs = c.createStatement().executeQuery("SELECT 40 + 2");
                    assertTrue(rs.next());
                    assertEquals(42, rs.getInt(1));
                }
            }
            Connection held = DBConnectionPoolManager.getConnection("pg", 1000);
            // The only connection is held and closed by another thread after 200 ms. The 5000 ms
            // request must wait for it instead of failing, and afterwards nothing is in use, so
            // deletePool succeeds.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    held.close();
                } catch (Exception e) {
                }
            }).start();
            DBConnectionPoolManager.getConnection("pg", 5000).close();
            assertEquals(0, pool.getInUseConnectionCount());
            DBConnectionPoolManager.deletePool("pg");
        } finally {
            System.clearProperty(FACTORY);
        }
    }
}
