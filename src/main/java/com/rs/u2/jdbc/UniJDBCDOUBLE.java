package com.rs.u2.jdbc;

public class UniJDBCDOUBLE extends UniJDBCBaseDouble
{

	public UniJDBCDOUBLE(UniJDBCConnection conn)
	{
		super(conn, 8);
	}
	
	public UniJDBCDOUBLE(UniJDBCConnection conn, double d)
	{
		super(conn, 8, d);
	}

}
