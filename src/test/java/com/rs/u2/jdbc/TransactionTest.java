/*
 * Checks transactions through two connections to one account, so the second shows what the first
 * has committed. The parameterized test covers the default isolation for each value of the unidata
 * flag and commit and rollback refused before auto-commit is turned off. It then covers commit,
 * rollback, and the commit made by returning to auto-commit. The other test checks that
 * transaction calls fail after the network link is cut.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TransactionTest {

    private static int count(Statement st, String table) throws SQLException {
        ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    @ParameterizedTest(name = "unidata={0}")
    @ValueSource(booleans = { false, true })
    void commitsRollsBackAndKeepsTheIsolationLevel(boolean unidata) throws Exception {
        Connection c = StubServer.connect("TRANSACTIONS", unidata);
        Connection other = StubServer.connect("TRANSACTIONS", unidata);
        String table = unidata ? "UD_TX" : "UV_TX";
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE " + table + " (ID INTEGER)");
        // The default isolation follows the flag: READ_COMMITTED with unidata, NONE without.
        assertEquals(unidata ? Connection.TRANSACTION_READ_COMMITTED : Connection.TRANSACTION_NONE,
                c.getTransactionIsolation());
        assertEquals(951048, assertThrows(SQLException.class, () -> c.commit()).getErrorCode());
        assertEquals(951049, assertThrows(SQLException.class, () -> c.rollback()).getErrorCode());

        c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        c.setAutoCommit(false);
        assertFalse(c.getAutoCommit());
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
        st.executeUpdate("INSERT INTO " + table + " VALUES (1)");
        // The other connection sees no row until the insert is committed.
        assertEquals(0, count(other.createStatement(), table));
        c.commit();
        assertEquals(1, count(other.createStatement(), table));

        st.executeUpdate("INSERT INTO " + table + " VALUES (2)");
        c.rollback();
        assertEquals(1, count(st, table));

        st.executeUpdate("INSERT INTO " + table + " VALUES (3)");
        // Turning auto-commit back on commits the pending insert of 3, so the other connection
        // then counts rows 1 and 3.
        c.setAutoCommit(true);
        assertEquals(2, count(other.createStatement(), table));
        c.close();
        other.close();
    }

    @Test
    void aLostLinkFailsTheTransactionCalls() throws Exception {
        StubServer.Link link = new StubServer.Link();
        Connection inTx = link.connect("TRANSACTIONS");
        Connection auto = link.connect("TRANSACTIONS");
        inTx.setAutoCommit(false);
        link.cut();
        // inTx has an open transaction, so commit and rollback need the server. For auto, turning
        // auto-commit off is expected to reach the server as well.
        assertThrows(SQLException.class, () -> inTx.commit());
        assertThrows(SQLException.class, () -> inTx.rollback());
        assertThrows(SQLException.class, () -> auto.setAutoCommit(false));
    }
}
