/*
 * Tests the data source classes against the in-process server and an in-memory JNDI context
 * factory chosen through a system property. The cases cover credentials remembered from the first
 * logon, including after serialization, and rebuilding both data source kinds from their
 * References through their factories. They also cover the pooled logon the server refuses and a
 * listener given events for an unconnected pooled connection. Last, a plain data source named
 * after a bound pool data source fetches it through JNDI and reports bad pool settings or a
 * missing binding at lookup.
 */
package com.rs.u2.jdbcx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rs.u2.jdbc.StubServer;
import com.rs.u2.jdbc.UniJDBCConnection;

class DataSourceTest {

    @BeforeAll
    static void useTheNamingStandIn() {
        // INITIAL_CONTEXT_FACTORY makes each new InitialContext in these tests use
        // u2stub.MemoryContextFactory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "u2stub.MemoryContextFactory");
    }

    /**
     * Generic so it returns the subclass it was given, letting callers use that subclass's
     * setters. Only host, port and account are set, never credentials.
     */
    private static <T extends UniJDBCCoreDataSource> T pointAtStandIn(T ds, String account) throws Exception {
        ds.setServerHost("localhost");
        ds.setServerPort(StubServer.port());
        ds.setAccount(account);
        return ds;
    }

    @Test
    void plainDataSourceConnects() throws Exception {
        UniJDBCDataSource ds = pointAtStandIn(new UniJDBCDataSource(), "SOURCES");
        // No user or password is set yet, so the no-argument getConnection fails.
        assertEquals(951033, assertThrows(SQLException.class, () -> ds.getConnection()).getErrorCode());
        Connection c = ds.getConnection(StubServer.USER, StubServer.PASSWORD);
        assertTrue(c.createStatement().executeQuery("SELECT 1 FROM DUAL").next());
        c.close();
        // the first credentials stay with the data source
        ds.getConnection().close();
        // The remembered credentials let the no-argument call above succeed, while a different
        // user is now refused with another code.
        assertEquals(951103, assertThrows(SQLException.class, () -> ds.getConnection("other", "secret")).getErrorCode());
        ds.setDBMSType("UNIDATA");
        c = ds.getConnection();
        assertFalse(((UniJDBCConnection) c).isUniverse());
        c.close();
    }

    @Test
    void aDeserializedDataSourceStillRefusesOtherCredentials() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The pool data source is serialized and read back before any logon, so the checks below
        // run on the copy.
        new ObjectOutputStream(bytes).writeObject(pointAtStandIn(new UniJDBCConnectionPoolDataSource(), "SOURCES"));
        UniJDBCConnectionPoolDataSource cpds = (UniJDBCConnectionPoolDataSource) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The first logon with the right credentials fails on the pooling licence, as in
        // pooledLogonIsRefusedForWantOfALicence. Yet another user is then refused with a different
        // code, so the copy still remembers the first credentials.
        assertEquals(930027, assertThrows(SQLException.class,
                () -> cpds.getPooledConnection(StubServer.USER, StubServer.PASSWORD)).getErrorCode());
        assertEquals(951103, assertThrows(SQLException.class, () -> cpds.getPooledConnection("other", "secret"))
                .getErrorCode());
    }

    @Test
    void factoriesRebuildTheDataSourcesFromTheirReferences() throws Exception {
        UniJDBCDataSource ds = pointAtStandIn(new UniJDBCDataSource(), "SOURCES");
        ds.setUser(StubServer.USER);
        ds.setPassword(StubServer.PASSWORD);
        ds.setDescription("round trip");
        UniJDBCDataSource rebuilt = (UniJDBCDataSource) new UniJDBCDataSourceFactory()
                .getObjectInstance(ds.getReference(), null, null, null);
        // getDsProperties compares every setting at once, so any property the Reference loses
        // breaks the equality.
        assertEquals(ds.getDsProperties(), rebuilt.getDsProperties());
        rebuilt.getConnection().close();

        UniJDBCConnectionPoolDataSource cpds = pointAtStandIn(new UniJDBCConnectionPoolDataSource(), "SOURCES");
        cpds.setUniJDBCCPMMaxPoolSize(7);
        UniJDBCConnectionPoolDataSource cpRebuilt = (UniJDBCConnectionPoolDataSource) new UniJDBCConnectionPoolDataSourceFactory()
                .getObjectInstance(cpds.getReference(), null, null, null);
        assertEquals(cpds.getDsProperties(), cpRebuilt.getDsProperties());
        assertEquals(7, cpRebuilt.getUniJDBCCPMMaxPoolSize());
        // The plain factory returns null for a pool data source's Reference, as a JNDI
        // ObjectFactory does for an object it does not build.
        assertNull(new UniJDBCDataSourceFactory().getObjectInstance(cpds.getReference(), null, null, null));
    }

    @Test
    void pooledLogonIsRefusedForWantOfALicence() throws Exception {
        UniJDBCConnectionPoolDataSource cpds = pointAtStandIn(new UniJDBCConnectionPoolDataSource(), "SOURCES");
        assertEquals(951033, assertThrows(SQLException.class, () -> cpds.getPooledConnection()).getErrorCode());
        SQLException e = assertThrows(SQLException.class,
                () -> cpds.getPooledConnection(StubServer.USER, StubServer.PASSWORD));
        assertEquals(930027, e.getErrorCode());
        assertEquals("Connection pooling licence not available on this server.", e.getMessage());
        cpds.setUniJDBCCPMMaxConnections(0);
        assertEquals(951100, assertThrows(SQLException.class, () -> cpds.getPooledConnection()).getErrorCode());
    }

    @Test
    void theListenerTakesEventsOfAPooledConnectionWithoutAConnection() throws Exception {
        UniJDBCConnectionEventListener listener = new UniJDBCConnectionEventListener();
        UniJDBCPooledConnection pc = new UniJDBCPooledConnection();
        // Neither event has a live connection behind it, so the test passes as long as neither
        // handler throws.
        listener.connectionErrorOccurred(new ConnectionEvent(pc, new SQLException("lost")));
        listener.connectionClosed(new ConnectionEvent(pc));
    }

    @Test
    void dataSourceNameGoesThroughThePoolManager() throws Exception {
        InitialContext ctx = new InitialContext();
        UniJDBCConnectionPoolDataSource cpds = pointAtStandIn(new UniJDBCConnectionPoolDataSource(), "POOLED");
        cpds.setUser(StubServer.USER);
        cpds.setPassword(StubServer.PASSWORD);
        ctx.rebind("jdbc/u2pool", cpds);
        UniJDBCDataSource ds = new UniJDBCDataSource();
        ds.setDataSourceName("jdbc/u2pool");
        ds.setDescription("pooled");
        ctx.rebind("jdbc/u2", ds);

        UniJDBCDataSource looked = (UniJDBCDataSource) ctx.lookup("jdbc/u2");
        assertEquals("jdbc/u2pool", looked.getDataSourceName());
        // The looked-up data source already holds the pool data source, fetched by its
        // dataSourceName during lookup.
        assertNotNull(looked.getCPDS());
        SQLException e = assertThrows(SQLException.class, () -> looked.getConnection());
        assertEquals(930027, e.getErrorCode());
        assertEquals("Connection pooling licence not available on this server.", e.getMessage());

        // A minimum pool size of 10 above a maximum of 5 is refused at lookup, with the
        // SQLException as root cause of the NamingException.
        cpds.setUniJDBCCPMMinPoolSize(10);
        cpds.setUniJDBCCPMMaxPoolSize(5);
        ctx.rebind("jdbc/u2pool", cpds);
        ds.setDescription("pool settings that don't fit");
        ctx.rebind("jdbc/u2", ds);
        NamingException refused = assertThrows(NamingException.class, () -> ctx.lookup("jdbc/u2"));
        assertEquals(951102, ((SQLException) refused.getRootCause()).getErrorCode());

        // An unbound name also fails at lookup, and the message names the missing binding.
        ds.setDataSourceName("jdbc/unbound");
        ctx.rebind("jdbc/u2", ds);
        refused = assertThrows(NamingException.class, () -> ctx.lookup("jdbc/u2"));
        assertEquals(951101, ((SQLException) refused.getRootCause()).getErrorCode());
        assertTrue(refused.getRootCause().getMessage().contains("jdbc/unbound"), refused.getRootCause().getMessage());
    }
}
