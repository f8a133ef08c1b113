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
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;
import org.junit.Assume;
import org.junit.Test;

public class DbTest {

    private static final String FACTORY = DBConnectionPoolManager.CPDS_FACTORY_PROPERTY_NAME;

    private static Properties props(String url, String user, String password) {
        Properties p = new Properties();
        p.setProperty("url", url);
        p.setProperty("username", user);
        p.setProperty("password", password);
        return p;
    }

    @Test
    public void dbStatsSumsTablespacesOnOracleStandIn() throws Exception {
        Connection conn = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:stats;sql.syntax_ora=true", "SA", "");
        String script = new String(Files.readAllBytes(new File("../stubs/dbstats/user_views.sql").toPath())).replaceAll("--.*", "");
        for (String sql : script.split(";")) {
            if (!sql.isBlank()) {
                conn.createStatement().execute(sql);
            }
        }
        assertEquals(1572864, com.veldetia.cs.db.util.DBStats.getFreeSpace("USERS", conn));
        assertEquals(2097152, com.veldetia.cs.db.util.DBStats.getUsedSpace("USERS", conn));
        assertEquals(-1, com.veldetia.cs.db.util.DBStats.getFreeSpace("NONE", conn));
        conn.close();
    }

    @Test
    public void dbinfoFileRoundTrip() throws Exception {
        File file = new File(Files.createTempDirectory("dbinfo").toFile(), "dbinfo.xml");
        Files.write(file.toPath(), "<db-info>\n</db-info>\n".getBytes());
        DBConnectionInfo info = new DBConnectionInfo(file.getPath());
        info.addSystem("SYS", "db", "jdbc:hsqldb:mem:a", "SA", "secret");
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("secret"));
        assertTrue(info.createBackup());
        assertFalse(file.exists());
        assertTrue(info.rollback());
        info.updateSystem("SYS", "db", "jdbc:hsqldb:mem:b", "SA", "other");
        DBConnectionInfo reread = new DBConnectionInfo(file.getPath());
        assertEquals("other", reread.getProperties("SYS").getProperty("password"));
        assertEquals("jdbc:hsqldb:mem:b", reread.getProperties("SYS").getProperty("url"));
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
            DBConnectionPoolManager.createConnectionPool("hsql", props("jdbc:hsqldb:mem:pool", "SA", ""), 0, 1);
            Connection c = DBConnectionPoolManager.getConnection("hsql");
            ResultSet rs = c.createStatement().executeQuery("VALUES 1");
            assertTrue(rs.next());
            long start = System.currentTimeMillis();
            try {
                assertNull(DBConnectionPoolManager.getConnection("hsql", 300));
            } catch (DBConnectionPoolException expected) {
            }
            assertTrue(System.currentTimeMillis() - start >= 250);
            try {
                DBConnectionPoolManager.deletePool("hsql");
                fail("deleted with a connection in use");
            } catch (DBConnectionPoolException expected) {
            }
            assertFalse(DBConnectionPoolManager.containsPool("hsql"));
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void jndiLookupGivesPooledDataSource() throws Exception {
        File file = new File(Files.createTempDirectory("jndi").toFile(), "dbinfo.xml");
        Files.write(file.toPath(), "<db-info>\n</db-info>\n".getBytes());
        new DBConnectionInfo(file.getPath()).addSystem("JNDI", "db", "jdbc:hsqldb:mem:jndi", "SA", "");
        Reference ref = new Reference("javax.sql.DataSource", JNDIDataSourceFactory.class.getName(), null);
        ref.add(new StringRefAddr("dbinfoFile", file.getPath()));
        ref.add(new StringRefAddr("dbinfoId", "JNDI"));
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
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
            DBConnectionPoolManager.createConnectionPool("tt", props("jdbc:hsqldb:mem:tt", "SA", ""));
            assertTrue(DBConnectionPoolManager.getConnection("tt").createStatement().executeQuery("VALUES 1").next());
        } finally {
            System.clearProperty(FACTORY);
        }
    }

    @Test
    public void factoriesCheckProperties() throws Exception {
        Properties[] bad = {props("jdbc:postgresql://localhost:5432/db", "", "pw"),
            props("jdbc:postgresql://localhost:5432/db", "u", ""), props("jdbc:postgresql://localhost/", "u", "pw")};
        for (Properties p : bad) {
            try {
                new PostgresCPDSFactory().create(p);
                fail(p.toString());
            } catch (DBConnectionPoolException expected) {
            }
        }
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
            DBConnectionPoolManager.createConnectionPool("ora", props("jdbc:oracle:thin:@localhost:1:none", "u", "p"));
            DBConnectionPoolManager.getConnection("ora");
            fail();
        } catch (DBConnectionPoolException expected) {
        }
    }

    @Test
    public void postgresPool() throws Exception {
        String port = System.getenv("PGPORT");
        Assume.assumeNotNull(port);
        System.setProperty(FACTORY, "com.veldetia.cs.db.pool.PostgresCPDSFactory");
        try {
            DBConnectionPool pool = DBConnectionPoolManager.createConnectionPool("pg",
                props("jdbc:postgresql://localhost:" + port + "/postgres", "backend", "backend"), 0, 1);
            for (int i = 0; i < 2; i++) {
                try (Connection c = DBConnectionPoolManager.getConnection("pg", 1000)) {
                    ResultSet rs = c.createStatement().executeQuery("SELECT 40 + 2");
                    assertTrue(rs.next());
                    assertEquals(42, rs.getInt(1));
                }
            }
            assertEquals(0, pool.getInUseConnectionCount());
            DBConnectionPoolManager.deletePool("pg");
        } finally {
            System.clearProperty(FACTORY);
        }
    }
}
