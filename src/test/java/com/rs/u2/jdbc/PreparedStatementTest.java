/*
 * Drives prepared statements against the in-process server. The parameterized test runs once for
 * each value of the unidata flag. It executes one nine-marker INSERT three times, binding every
 * column through different setters each time. It then checks that clearParameters leaves nothing
 * to execute, and reads each row back through a prepared SELECT, comparing it as text. The second
 * test binds doubles while the default locale is German and checks that every digit comes back.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PreparedStatementTest {

    @ParameterizedTest(name = "unidata={0}")
    @ValueSource(booleans = { false, true })
    void bindsEverySetterAndReExecutes(boolean unidata) throws Exception {
        Connection c = StubServer.connect("PREPARED", unidata);
        String table = unidata ? "UD_PARAMS" : "UV_PARAMS";
        c.createStatement().executeUpdate("CREATE TABLE " + table + " (ID INTEGER, S SMALLINT, N VARCHAR(20), "
                + "D DATE, T TIME, AMT DECIMAL(10,2), F DOUBLE, TS VARCHAR(30), B VARCHAR(10))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Calendar cal = Calendar.getInstance();

        // First row: each marker gets the setter that matches its column type, and the VARCHAR
        // column B receives raw bytes.
        ps.setInt(1, 1);
        ps.setShort(2, (short) 2);
        ps.setString(3, "text");
        ps.setDate(4, Date.valueOf("2020-02-29"));
        ps.setTime(5, Time.valueOf("23:59:58"));
        ps.setBigDecimal(6, new BigDecimal("12.34"));
        ps.setDouble(7, 0.5);
        ps.setTimestamp(8, Timestamp.valueOf("2020-02-29 23:59:58"));
        ps.setBytes(9, "bytes".getBytes());
        assertEquals(1, ps.executeUpdate());

        // The same statement is reused with other setters, including the Calendar overloads and an
        // ASCII stream, so each of these conversions runs before the second execution.
        ps.setLong(1, 2L);
        ps.setByte(2, (byte) 3);
        ps.setObject(3, "object");
        ps.setDate(4, Date.valueOf("1967-12-31"), cal);
        ps.setTime(5, Time.valueOf("00:00:01"), cal);
        ps.setFloat(6, 1.5f);
        ps.setBoolean(7, true);
        ps.setTimestamp(8, Timestamp.valueOf("1999-12-31 00:00:00"), cal);
        ps.setAsciiStream(9, new ByteArrayInputStream("stream".getBytes()), 6);
        assertEquals(1, ps.executeUpdate());

        ps.setInt(1, 3);
        ps.setNull(2, Types.SMALLINT);
        ps.setNull(3, Types.VARCHAR);
        ps.setNull(4, Types.DATE);
        ps.setNull(5, Types.TIME);
        ps.setObject(6, new BigDecimal("7"), Types.DECIMAL, 2);
        ps.setNull(7, Types.DOUBLE);
        ps.setString(8, null);
        ps.setBinaryStream(9, new ByteArrayInputStream("bin".getBytes()), 3);
        assertEquals(1, ps.executeUpdate());

        // No marker is bound now, so executing must fail instead of reusing the third row's
        // values.
        ps.clearParameters();
        assertEquals(930010, assertThrows(SQLException.class, () -> ps.executeUpdate()).getErrorCode());

        PreparedStatement query = c.prepareStatement("SELECT * FROM " + table + " WHERE ID = ?");
        assertEquals(9, query.getMetaData().getColumnCount());
        // Expected text of columns 2 to 9 for IDs 1 to 3, so entry i is read from column i + 2.
        // setBoolean(true) comes back as 1 in F, and row 3 holds the nulls written by setNull and
        // setString(null).
        String[][] expected = {
                { "2", "text", "2020-02-29", "23:59:58", "12.34", "0.5", "2020-02-29 23:59:58.0", "bytes" },
                { "3", "object", "1967-12-31", "00:00:01", "1.5", "1", "1999-12-31 00:00:00.0", "stream" },
                { null, null, null, null, "7", null, null, "bin" } };
        for (int id = 1; id <= 3; id++) {
            query.setInt(1, id);
            ResultSet rs = query.executeQuery();
            assertTrue(rs.next());
            String[] row = expected[id - 1];
            for (int i = 0; i < row.length; i++) {
                String value = rs.getString(i + 2);
                // i == 4 is AMT, compared as BigDecimal so 12.34 also matches 12.340. i == 0 (S)
                // and i == 5 (F) are compared as doubles so "2" matches "2.0". The rest, and every
                // null, must match exactly.
                if (row[i] != null && i == 4)
                    assertEquals(0, new BigDecimal(row[i]).compareTo(new BigDecimal(value)), value);
                else if (row[i] != null && (i == 0 || i == 5))
                    assertEquals(Double.parseDouble(row[i]), Double.parseDouble(value), 0.0);
                else
                    assertEquals(row[i], value);
            }
            assertFalse(rs.next());
        }
        c.close();
    }

    @Test
    void sendsEveryDigitOfADoubleWhateverTheDefaultLocale() throws Exception {
        Connection c = StubServer.connect("PREPARED", false);
        c.createStatement().executeUpdate("CREATE TABLE DOUBLES (ID INTEGER, F DOUBLE)");
        PreparedStatement ps = c.prepareStatement("INSERT INTO DOUBLES VALUES (?, ?)");
        double[] values = { 1.25, 1e-20, 1.2345678901234567e-5 };
        Locale locale = Locale.getDefault();
        // GERMANY writes decimals with a comma, so formatting a double through the default locale
        // would send 1,25 instead of 1.25. The finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (int i = 0; i < values.length; i++) {
                ps.setInt(1, i);
                ps.setDouble(2, values[i]);
                ps.executeUpdate();
            }
        } finally {
            Locale.setDefault(locale);
        }
        ResultSet rs = c.createStatement().executeQuery("SELECT F FROM DOUBLES ORDER BY ID");
        for (double value : values) {
            assertTrue(rs.next());
            // A zero delta requires each value, including the two exponent forms, to come back
            // exactly.
            assertEquals(value, rs.getDouble(1), 0.0);
        }
        c.close();
    }
}
