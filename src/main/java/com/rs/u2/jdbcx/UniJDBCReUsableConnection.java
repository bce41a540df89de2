/*
 * Contract for pooled connections: reuse-close, real disconnect, and a socket liveness check.
 */
package com.rs.u2.jdbcx;

import java.sql.SQLException;

public interface UniJDBCReUsableConnection 
{
	public void close() throws SQLException;
	public void hardClose() throws SQLException;	
	public boolean IsSocketAlive();
}
