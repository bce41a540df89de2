/*
 * Covers plain Statement use against the in-process server. It checks update counts for DDL and
 * DML, and the results of execute as seen through getResultSet, getMoreResults and getUpdateCount.
 * It also covers the setMaxRows limit, cancel and use after close. Another test checks that a
 * server error carries its SQLSTATE, code and table name and leaves the statement usable.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class StatementTest {

    @Test
    void runsQueriesUpdatesAndDdl() throws Exception {
        Connection c = StubServer.connect("STATEMENT", false);
        Statement st = c.createStatement();
        assertEquals(0, st.executeUpdate("CREATE TABLE ITEMS (ID INTEGER, NAME VARCHAR(10))"));
        assertEquals(1, st.executeUpdate("INSERT INTO ITEMS VALUES (1, 'one')"));
        assertEquals(1, st.executeUpdate("INSERT INTO ITEMS VALUES (2, 'two')"));
        assertEquals(2, st.executeUpdate("UPDATE ITEMS SET NAME = UPPER(NAME)"));
        ResultSet rs = st.executeQuery("SELECT NAME FROM ITEMS ORDER BY ID");
        assertTrue(rs.next());
        assertEquals("ONE", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("TWO", rs.getString(1));
        assertFalse(rs.next());

        assertTrue(st.execute("SELECT ID FROM ITEMS"));
        // The first getResultSet returns the query's result and the second returns null, so each
        // result is handed out once.
        assertNotNull(st.getResultSet());
        assertNull(st.getResultSet());
        assertFalse(st.getMoreResults());
        assertFalse(st.execute("DELETE FROM ITEMS WHERE ID = 2"));
        assertEquals(1, st.getUpdateCount());
        assertNull(st.getResultSet());

        // A limit of 1 cuts the two remaining rows, IDs 1 and 3, down to one. Setting 0 afterwards
        // lifts the limit for the queries that follow.
        st.setMaxRows(1);
        st.executeUpdate("INSERT INTO ITEMS VALUES (3, 'three')");
        rs = st.executeQuery("SELECT ID FROM ITEMS");
        assertTrue(rs.next());
        assertFalse(rs.next());
        st.setMaxRows(0);

        rs = st.executeQuery("SELECT ID FROM ITEMS");
        // Cancelling with an unread result open must not stop the DDL that follows.
        st.cancel();
        assertEquals(0, st.executeUpdate("DROP TABLE ITEMS"));
        st.close();
        assertEquals(951000, assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1")).getErrorCode());
        c.close();
    }

    @Test
    void serverErrorsCarryTheMessageAndSqlState() throws Exception {
        Connection c = StubServer.connect("STATEMENT", false);
        Statement st = c.createStatement();
        // The missing table's name is expected in the message, which the assertion prints if it is
        // absent.
        SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NO_SUCH_TABLE"));
        assertEquals("42S02", e.getSQLState());
        assertEquals(930027, e.getErrorCode());
        assertTrue(e.getMessage().contains("NO_SUCH_TABLE"), e.getMessage());
        // the statement is still usable after the error
        ResultSet rs = st.executeQuery("SELECT 1 FROM DUAL");
        assertTrue(rs.next());
        c.close();
    }

    @Test
    void walksTheResultsOfExecuteToTheEnd() throws Exception {
        Connection c = StubServer.connect("STATEMENT", false);
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE WALK (ID INTEGER)");
        assertFalse(st.execute("INSERT INTO WALK VALUES (1)"));
        assertEquals(1, st.getUpdateCount());
        assertTrue(st.execute("SELECT ID FROM WALK"));
        // While a result set is the current result, the update count is -1.
        assertEquals(-1, st.getUpdateCount());
        // moving on from the result set that was never fetched leaves none
        assertFalse(st.getMoreResults());
        assertNull(st.getResultSet());
        // the usual loop over the results of execute ends
        assertFalse(st.execute("DELETE FROM WALK"));
        assertEquals(1, st.getUpdateCount());
        // After the last update count, getMoreResults returns false and getUpdateCount returns -1,
        // the pair that ends a JDBC loop over the results of execute.
        assertFalse(st.getMoreResults());
        assertEquals(-1, st.getUpdateCount());
        st.close();
        st.close(); // closing a closed statement is a no-op
        c.close();
    }
}
