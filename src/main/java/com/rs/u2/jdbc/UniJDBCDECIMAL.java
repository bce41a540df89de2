/*
 * Holds a SQL_DECIMAL column value, with all conversion inherited from UniJDBCBaseDecimal and an
 * optional starting BigDecimal.
 */
package com.rs.u2.jdbc;

import java.math.BigDecimal;

public class UniJDBCDECIMAL extends UniJDBCBaseDecimal
{
	public UniJDBCDECIMAL(UniJDBCConnection conn)
	{
		super(conn, UniJDBCTokens.SQL_DECIMAL);
	}
	
	public UniJDBCDECIMAL(UniJDBCConnection conn, BigDecimal d)
	{
		super(conn, UniJDBCTokens.SQL_DECIMAL, d);
	}
}
