package com.rs.u2.jdbc;

/**
 * This is the wrapper for the U2DESC UniJDBCFLOAT
 */

public class UniJDBCFLOAT extends UniJDBCBaseDouble
{
    /**
     * Constructor.
     * @param conn The UniJDBCConnection object.
     */
    public UniJDBCFLOAT( UniJDBCConnection conn )
    {
        // This tags the value with SQL_FLOAT. The value is still handled as a double by
        // UniJDBCBaseDouble.
        super( conn, UniJDBCTokens.SQL_FLOAT );
    }

    /**
     * Constructor.
     * @param conn The UniJDBCConnection object.
     * @param val The value.
     */
    public UniJDBCFLOAT( UniJDBCConnection conn, double val )
    {
        super( conn, UniJDBCTokens.SQL_FLOAT, val );
    }
}
