/*
 * Exercises result-set reads against the in-process server. A parameterized test writes one full
 * row and one row holding only ID. It reads every column by index and by name, with and without a
 * Calendar, and checks null reporting through wasNull and the column metadata. It also pins the
 * error codes for impossible conversions and unknown columns. Further tests cover reads before the
 * first row, past the last column and after close, and a fetch after the network link is cut.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ResultSetTest {

    @ParameterizedTest(name = "unidata={0}")
    @ValueSource(booleans = { false, true })
    void readsEveryTypeByIndexAndByName(boolean unidata) throws Exception {
        Connection c = StubServer.connect("RESULTS", unidata);
        Statement st = c.createStatement();
        String table = unidata ? "UD_VALUES" : "UV_VALUES";
        st.executeUpdate("CREATE TABLE " + table + " (ID INTEGER NOT NULL, S SMALLINT, NAME VARCHAR(20), "
                + "D DATE, T TIME, AMT DECIMAL(8,2), F DOUBLE, TS TIMESTAMP)");
        st.executeUpdate("INSERT INTO " + table + " VALUES (1, 7, 'caf\u00e9', '2021-02-03', '12:34:56', 42.50, 1.25,"
                + " '2021-02-03 04:05:06')");
        // Only ID is given, so every other column of the second row is null, which the reads after
        // the second next() rely on.
        st.executeUpdate("INSERT INTO " + table + " (ID) VALUES (2)");
        ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY ID");

        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1L, rs.getLong("ID"));
        assertTrue(rs.getBoolean("ID"));
        assertEquals(7, rs.getShort("S"));
        assertEquals("caf\u00e9", rs.getString("NAME"));
        assertEquals(Date.valueOf("2021-02-03"), rs.getDate(4));
        assertEquals(Time.valueOf("12:34:56"), rs.getTime("T"));
        assertEquals(0, new BigDecimal("42.5").compareTo(rs.getBigDecimal("AMT")));
        assertEquals(1.25, rs.getDouble("F"), 0.0);
        assertEquals(1.25f, rs.getFloat(7), 0.0f);
        assertEquals(Timestamp.valueOf("2021-02-03 04:05:06"), rs.getTimestamp("TS"));
        // getObject yields a Double when the unidata flag is set and an Integer otherwise; the
        // cast to Object lets the conditional hold either type.
        assertEquals(unidata ? (Object) Double.valueOf(1) : Integer.valueOf(1), rs.getObject("ID"));
        assertFalse(rs.wasNull());
        // findColumn is expected to ignore case: "name" finds NAME at index 3.
        assertEquals(3, rs.findColumn("name"));
        Calendar cal = Calendar.getInstance();
        assertEquals(Date.valueOf("2021-02-03"), rs.getDate("D", cal));
        assertEquals(Time.valueOf("12:34:56"), rs.getTime(5, cal));
        assertEquals(Timestamp.valueOf("2021-02-03 04:05:06"), rs.getTimestamp("TS", cal));
        // Reading the DATE column as a timestamp must fail, although TS, a real TIMESTAMP, was
        // read just above.
        assertEquals(951020, assertThrows(SQLException.class, () -> rs.getTimestamp("D", cal)).getErrorCode());
        assertEquals(7, rs.getByte("S"));
        SQLException noByte = assertThrows(SQLException.class, () -> rs.getByte("D"));
        assertEquals(951020, noByte.getErrorCode());
        assertTrue(noByte.getMessage().contains("byte"));

        assertTrue(rs.next());
        assertNull(rs.getString("NAME"));
        assertTrue(rs.wasNull());
        // A null SMALLINT reads as 0, so wasNull is the only way to tell it from a stored zero.
        assertEquals(0, rs.getInt("S"));
        assertTrue(rs.wasNull());
        assertNull(rs.getDate("D"));
        assertNull(rs.getObject("AMT"));
        assertFalse(rs.next());

        // Metadata stays available after next() has returned false.
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(8, md.getColumnCount());
        assertEquals("NAME", md.getColumnName(3));
        assertEquals("NAME", md.getColumnLabel(3));
        assertEquals(table, md.getTableName(3));
        assertEquals(Types.VARCHAR, md.getColumnType(3));
        assertEquals(Types.DATE, md.getColumnType(4));
        assertEquals(Types.TIME, md.getColumnType(5));
        assertEquals("DECIMAL", md.getColumnTypeName(6));
        assertEquals(unidata ? "java.lang.Double" : "java.math.BigDecimal", md.getColumnClassName(6));
        assertEquals(8, md.getPrecision(6));
        assertEquals(2, md.getScale(6));
        assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
        assertEquals(ResultSetMetaData.columnNullable, md.isNullable(3));
        assertEquals(951054, assertThrows(SQLException.class, () -> md.getColumnName(9)).getErrorCode());
        // The cast relies on the driver's own metadata class, which adds lookups by name.
        // getColumnIndex matches "amt" to column 6 regardless of case, and getColumnInfo rejects
        // an unknown name.
        UniJDBCResultSetMetaData umd = (UniJDBCResultSetMetaData) md;
        assertEquals(6, umd.getColumnIndex("amt"));
        assertEquals(951055, assertThrows(SQLException.class, () -> umd.getColumnInfo("NOPE")).getErrorCode());
        c.close();
    }

    @Test
    void refusesReadsOffARow() throws Exception {
        Connection c = StubServer.connect("RESULTS", false);
        ResultSet rs = c.createStatement().executeQuery("SELECT 1 AS ONE FROM DUAL");
        // Before the first next() there is no current row, so any read fails.
        assertEquals(951051, assertThrows(SQLException.class, () -> rs.getInt(1)).getErrorCode());
        assertTrue(rs.next());
        // Index 2 lies past the single column ONE, and TWO is not a label in this result.
        assertEquals(951054, assertThrows(SQLException.class, () -> rs.getInt(2)).getErrorCode());
        assertEquals(951055, assertThrows(SQLException.class, () -> rs.getInt("TWO")).getErrorCode());
        rs.setFetchDirection(ResultSet.FETCH_FORWARD);
        assertEquals(ResultSet.FETCH_FORWARD, rs.getFetchDirection());
        rs.close();
        rs.close(); // closing a closed result set is a no-op
        assertEquals(951053, assertThrows(SQLException.class, () -> rs.next()).getErrorCode());
        c.close();
    }

    @Test
    void aLostLinkFailsTheFetch() throws Exception {
        StubServer.Link link = new StubServer.Link();
        ResultSet rs = link.connect("RESULTS").createStatement().executeQuery("SELECT 1 FROM DUAL");
        // cut() closes the relay's listener and sockets. The test expects next() to need the
        // server after executeQuery, so this fetch fails with a pinned code.
        link.cut();
        assertEquals(930059, assertThrows(SQLException.class, () -> rs.next()).getErrorCode());
    }
}
