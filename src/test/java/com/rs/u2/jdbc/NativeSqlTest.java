/*
 * Checks nativeSQL's translation of JDBC escape syntax into server SQL, the same translation
 * statements apply before sending, and the error codes for malformed escapes and null input.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class NativeSqlTest {

    @Test
    void translatesTheEscapes() throws Exception {
        Connection c = StubServer.connect("NATIVE", false);
        // Each brace escape is stripped to its inner SQL. The escape clause gives ESCAPE, and the
        // backslash-escaped underscore passes through.
        assertEquals("SELECT UCASE(N) FROM T WHERE D = '2020-01-02' AND T < '10:00:00'"
                + " AND S > '2020-01-02 10:00:00' AND N LIKE 'a\\_%' ESCAPE '\\'",
                c.nativeSQL("SELECT {fn UCASE(N)} FROM T WHERE D = {d '2020-01-02'} AND T < {t '10:00:00'}"
                        + " AND S > {ts '2020-01-02 10:00:00'} AND N LIKE 'a\\_%' {escape '\\'}"));
        assertEquals("CALL SUB(?, ?)", c.nativeSQL("{call SUB(?, ?)}"));
        // The return-value marker becomes an extra argument marker, so one argument gives two. A
        // call without parentheses gains a single marker.
        assertEquals("CALL F(?, ?)", c.nativeSQL("{? = call F(?)}"));
        assertEquals("CALL G(?)", c.nativeSQL("{?=call G}"));
        // Braces inside a quoted literal are left untouched.
        assertEquals("SELECT * FROM A LEFT OUTER JOIN B ON A.X = B.X WHERE A.S = '{d}'",
                c.nativeSQL("SELECT * FROM {oj A LEFT OUTER JOIN B ON A.X = B.X} WHERE A.S = '{d}'"));

        // statements translate their SQL before the server sees it
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE DAYS (D DATE)");
        st.executeUpdate("INSERT INTO DAYS VALUES ({d '2020-01-02'})");
        ResultSet rs = st.executeQuery("SELECT {fn YEAR(D)} FROM DAYS");
        assertTrue(rs.next());
        assertEquals(2020, rs.getInt(1));
        c.close();
    }

    @Test
    void refusesMalformedEscapes() throws Exception {
        Connection c = StubServer.connect("NATIVE", false);
        // Bad dates, unquoted times, unknown keywords and unbalanced braces all raise the same
        // code, and each failure message names its input.
        for (String sql : new String[] { "{d '2020-13-45'}", "{t 10:00}", "{nope x}", "{fn UCASE(N)", "x }" })
            assertEquals(951075, assertThrows(SQLException.class, () -> c.nativeSQL(sql)).getErrorCode(), sql);
        // Null input gets a different code from malformed input.
        assertEquals(951034, assertThrows(SQLException.class, () -> c.nativeSQL(null)).getErrorCode());
        // Executing a statement runs the same translation, so a bad escape fails before the query
        // is run.
        assertEquals(951075, assertThrows(SQLException.class,
                () -> c.createStatement().executeQuery("SELECT {d 'x'} FROM DUAL")).getErrorCode());
        c.close();
    }
}
