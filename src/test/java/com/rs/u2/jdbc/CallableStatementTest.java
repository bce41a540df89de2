/*
 * Runs a stored call against the stub server for both server kinds, with sumAndDouble catalogued
 * through CREATE ALIAS as the subroutine. It checks OUT and IN-OUT values, null handling, the
 * driver's own registration methods, and the errors for unset parameters and an unknown
 * subroutine.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class CallableStatementTest {

    /** the catalogued subroutine: (in, in-out, out) -> in unchanged, in-out doubled, out = in + in-out */
    public static String[] sumAndDouble(Integer in, Integer inOut, Integer out) {
        // The third argument is ignored on input. When inOut is null, both outputs are null.
        // Example: (5, 7, any) gives "5", "14", "12".
        return new String[] { String.valueOf(in), inOut == null ? null : String.valueOf(inOut * 2),
                inOut == null ? null : String.valueOf(in + inOut) };
    }

    @ParameterizedTest(name = "unidata={0}")
    @ValueSource(booleans = { false, true })
    void callsASubroutineWithInOutAndInOutParameters(boolean unidata) throws Exception {
        Connection c = StubServer.connect(unidata ? "UDCALLS" : "UVCALLS", unidata);
        c.createStatement().executeUpdate("CREATE ALIAS SUMDOUBLE FOR \"" + getClass().getName() + ".sumAndDouble\"");

        CallableStatement cs = c.prepareCall("{call SUMDOUBLE(?, ?, ?)}");
        cs.setInt(1, 5);
        cs.setInt(2, 7);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.registerOutParameter(3, Types.INTEGER);
        cs.execute();
        assertEquals(14, cs.getInt(2));
        assertEquals(12, cs.getInt(3));
        assertFalse(cs.wasNull());
        assertEquals("12", cs.getString(3));
        // The Java type follows the connection kind: Double on the unidata connection and Integer
        // otherwise, the same split that getColumnClassName makes on isUniverse().
        assertEquals(unidata ? (Object) Double.valueOf(12) : Integer.valueOf(12), cs.getObject(3));
        // Parameter 1 was set but never registered for output, so reading it must fail.
        assertEquals(951003, assertThrows(SQLException.class, () -> cs.getInt(1)).getErrorCode());

        cs.setInt(1, 1);
        // A null IN-OUT input makes the subroutine return null for both outputs.
        cs.setNull(2, Types.INTEGER);
        cs.execute();
        assertNull(cs.getString(2));
        assertTrue(cs.wasNull());

        // Plain CALL text without braces also prepares, and no OUT parameter is registered yet.
        UniJDBCCallableStatement ucs = (UniJDBCCallableStatement) c.prepareCall("CALL SUMDOUBLE(?, ?, ?)");
        assertFalse(ucs.hasOutParameter());
        ucs.setInt(1, 2);
        ucs.UniSetNull(2, Types.INTEGER);
        ucs.UniRegisterOutParameter(2, Types.INTEGER);
        ucs.UniRegisterOutParameter(3, Types.INTEGER, 0);
        assertTrue(ucs.hasOutParameter());
        // One OUT entry each for parameters 2 and 3; registering a parameter that was set to null
        // still counts.
        assertEquals(2, ucs.getOutParameters().size());
        ucs.execute();
        assertTrue(ucs.getString(3) == null && ucs.wasNull());

        CallableStatement unset = c.prepareCall("{call SUMDOUBLE(?, ?, ?)}");
        unset.registerOutParameter(3, Types.INTEGER);
        // Parameters 1 and 2 were never set, so execute fails even though an OUT parameter is
        // registered.
        assertEquals(930010, assertThrows(SQLException.class, () -> unset.execute()).getErrorCode());
        // An unknown subroutine is refused at prepareCall, before any execute.
        SQLException unknown = assertThrows(SQLException.class, () -> c.prepareCall("{call NO_SUCH_SUB(?)}"));
        assertEquals(930027, unknown.getErrorCode());
        c.close();
    }
}
