/*
 * Checks a connection's life on the stub server: sessions of both kinds, properties given in the
 * URL, a refused login, session refresh and a timed session lock.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConnectionTest {

    @Test
    void connectsToUniverseAndUnidata() throws Exception {
        Connection uv = StubServer.connect("CONNECT", false);
        Connection ud = StubServer.connect("CONNECT", true);
        // The unidata flag decides isUniverse() and the object builder class.
        assertTrue(((UniJDBCConnection) uv).isUniverse());
        assertFalse(((UniJDBCConnection) ud).isUniverse());
        assertTrue(((UniJDBCConnection) ud).getObjectBuilder() instanceof UnidataObjectBuilder);
        assertTrue(((UniJDBCConnectionImpl) uv).IsSocketAlive());
        // both sessions see the same account
        uv.createStatement().executeUpdate("CREATE TABLE SHARED (ID INTEGER)");
        ResultSet rs = ud.createStatement().executeQuery("SELECT COUNT(*) FROM SHARED");
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
        uv.close();
        ud.close();
        // After close, isClosed is true, a second close does not throw, and creating a statement
        // fails with the code below.
        assertTrue(uv.isClosed());
        uv.close(); // closing a closed connection is a no-op
        assertEquals(930003, assertThrows(SQLException.class, () -> uv.createStatement()).getErrorCode());
    }

    @Test
    void takesPropertiesFromTheUrlAfterSemicolonOrQuestionMark() throws Exception {
        String url = StubServer.url("CONNECT");
        // A question mark starts the URL properties and semicolons separate them. Here the
        // credentials come wholly from the URL, with empty Properties.
        Connection c = DriverManager.getConnection(url + "?dbmstype=UNIDATA;user=" + StubServer.USER + ";password="
                + StubServer.PASSWORD, new Properties());
        assertFalse(((UniJDBCConnection) c).isUniverse());
        c.close();
        // the longest M field may be set above what a short holds
        DriverManager.getConnection(url + ";maxlongvarchar=40000", StubServer.USER, StubServer.PASSWORD).close();
    }

    @Test
    void wrongPasswordIsRefusedByTheServer() throws Exception {
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(StubServer.url("CONNECT"), StubServer.USER, "wrong"));
        // The server's refusal arrives with this code and message text.
        assertEquals(930027, e.getErrorCode());
        assertEquals("Invalid user name or password.", e.getMessage());
    }

    @Test
    void refreshesTheSessionOnTheSameLinkOrANewOne() throws Exception {
        Connection c = StubServer.connect("CONNECT", false);
        for (int mode : new int[] { 2, 3 }) {
            ((UniJDBCConnection) c).refresh(mode);
            Statement st = c.createStatement();
            assertTrue(st.executeQuery("SELECT 1 FROM DUAL").next(), "mode " + mode);
            st.close();
        }
        c.close();
    }

    @Test
    void aTimedLockWaitEndsWhenTheTimeIsUp() throws Exception {
        UniJDBCConnection c = (UniJDBCConnection) StubServer.connect("CONNECT", false);
        // The first lock succeeds. The second, from another thread while the lock is still held,
        // must give up after its 50 timeout and return false.
        assertTrue(c.lockSession());
        Boolean[] got = new Boolean[1];
        Thread waiter = new Thread(() -> got[0] = c.lockSession(50));
        // A daemon thread cannot keep the JVM alive if it hangs. join(5000) bounds the wait, and a
        // hang leaves got[0] null so the assert fails instead of blocking.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertEquals(Boolean.FALSE, got[0]);
        // Unlock before close, from the thread that took the lock.
        c.unlockSession();
        c.close();
    }
}
