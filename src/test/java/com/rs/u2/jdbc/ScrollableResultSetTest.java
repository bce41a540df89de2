/*
 * Checks cursor movement on a scroll-insensitive result set over a 300-row table that is filled
 * once before all tests. One helper walks first, last, absolute, relative, previous, beforeFirst
 * and afterLast across the whole table. Three tests run it with default options, with a memory
 * limit and spill directory, and with a cap on rows kept, so the same moves are checked whichever
 * way rows are buffered. Two more tests cover an empty result and a forward-only one.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScrollableResultSetTest {
    /**
     * 300 rows of 150-character padding make the result far larger than the SCC_MAXROWS=60 limit
     * used below.
     */
    private static final int ROWS = 300;

    @BeforeAll
    static void fillTable() throws Exception {
        Connection c = StubServer.connect("SCROLL", false);
        c.createStatement().executeUpdate("CREATE TABLE ROWS_300 (ID INTEGER, PAD VARCHAR(200))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO ROWS_300 VALUES (?, ?)");
        char[] pad = new char[150];
        Arrays.fill(pad, 'x');
        for (int i = 1; i <= ROWS; i++) {
            ps.setInt(1, i);
            ps.setString(2, new String(pad));
            ps.executeUpdate();
        }
        c.close();
    }

    /**
     * options is appended to the URL as it stands, so each caller passes a leading semicolon or an
     * empty string.
     */
    private static void scrollsEverywhere(String options) throws Exception {
        Connection c = DriverManager.getConnection(StubServer.url("SCROLL") + options, StubServer.USER,
                StubServer.PASSWORD);
        Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = st.executeQuery("SELECT ID, PAD FROM ROWS_300 ORDER BY ID");
        assertTrue(rs.isBeforeFirst());
        assertTrue(rs.next());
        assertTrue(rs.isFirst());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.last());
        assertTrue(rs.isLast());
        assertEquals(ROWS, rs.getInt("ID"));
        assertEquals(ROWS, rs.getRow());
        assertTrue(rs.first());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.absolute(250));
        assertEquals(250, rs.getInt(1));
        // absolute(-2) counts from the end: -1 is row 300, so -2 lands on 299.
        assertTrue(rs.absolute(-2));
        assertEquals(ROWS - 1, rs.getInt(1));
        assertTrue(rs.relative(-200));
        assertEquals(99, rs.getInt(1));
        assertTrue(rs.previous());
        assertEquals(98, rs.getRow());
        // From row 98, relative(300) would reach 398, past the end. The cursor is left after the
        // last row and the call returns false, so previous() returns to row 300.
        assertFalse(rs.relative(ROWS));
        assertTrue(rs.isAfterLast());
        assertTrue(rs.previous());
        assertEquals(ROWS, rs.getInt(1));
        rs.beforeFirst();
        assertTrue(rs.isBeforeFirst());
        assertFalse(rs.previous());
        for (int i = 1; i <= ROWS; i++) {
            assertTrue(rs.next());
            assertEquals(i, rs.getInt(1));
        }
        assertFalse(rs.next());
        rs.afterLast();
        assertTrue(rs.isAfterLast());
        // absolute(301) is one past the end, so it returns false.
        assertFalse(rs.absolute(ROWS + 1));
        c.close();
    }

    @Test
    void scrollsInMemory() throws Exception {
        scrollsEverywhere("");
    }

    @Test
    void scrollsWithBuffersSpilledToDisk() throws Exception {
        File dir = Files.createTempDirectory("scc").toFile();
        // The helper closes the connection, after which the directory given by SCC_TMP must be
        // left empty.
        scrollsEverywhere(";SCC_MAXMEM=8;SCC_TMP=" + dir.getPath());
        assertEquals(0, dir.list().length, "the spill directory is removed at close");
    }

    @Test
    void scrollsWithFewRowsKept() throws Exception {
        scrollsEverywhere(";SCC_MAXROWS=60");
    }

    @Test
    void anEmptyResultSetHasNoRowBeforeTheEnd() throws Exception {
        Connection c = StubServer.connect("SCROLL", false);
        Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        ResultSet rs = st.executeQuery("SELECT ID FROM ROWS_300 WHERE ID < 0");
        // With no rows, afterLast followed by previous must report no row instead of landing on
        // one.
        rs.afterLast();
        assertFalse(rs.previous());
        c.close();
    }

    @Test
    void refusesMovesOnAForwardOnlyResultSet() throws Exception {
        Connection c = StubServer.connect("SCROLL", false);
        ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM ROWS_300");
        assertTrue(rs.next());
        assertThrows(SQLException.class, () -> rs.previous());
        assertThrows(SQLException.class, () -> rs.absolute(1));
        c.close();
    }
}
