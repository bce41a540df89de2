/*
 * Builds on the INTEGER object, passing Types.SMALLINT to initialize after the parent constructor
 * runs.
 */
package com.rs.u2.jdbc;

import java.sql.Types;

public class UniJDBCSMALLINT extends UniJDBCINTEGER
	{

	public UniJDBCSMALLINT(UniJDBCConnection connection)
		{

		super(connection);
		initialize(connection, Types.SMALLINT);
		}
	}
