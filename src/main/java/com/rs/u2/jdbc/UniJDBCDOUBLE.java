/*
 * Holds a SQL_DOUBLE column value whose conversions come from UniJDBCBaseDouble, optionally
 * starting from a given double.
 */
package com.rs.u2.jdbc;

public class UniJDBCDOUBLE extends UniJDBCBaseDouble
{

	public UniJDBCDOUBLE(UniJDBCConnection conn)
	{
		super(conn, UniJDBCTokens.SQL_DOUBLE);
	}
	
	public UniJDBCDOUBLE(UniJDBCConnection conn, double d)
	{
		super(conn, UniJDBCTokens.SQL_DOUBLE, d);
	}

}
