/*
 * A VARCHAR string descriptor whose constructors pass Types.VARCHAR, and optionally an initial
 * string, to UniJDBCBaseString.
 */
package com.rs.u2.jdbc;

import java.sql.Types;

/*
 *    JDBC Descriptor: VARCHAR
 *
 */
public class UniJDBCVARCHAR extends UniJDBCBaseString  {

	public UniJDBCVARCHAR(UniJDBCConnection conn) {
		super( conn, Types.VARCHAR );
	}

	public UniJDBCVARCHAR(UniJDBCConnection conn, String pstr) {
		super( conn, Types.VARCHAR, pstr );
	}
}
