/*
 * Prepared statement that binds a UniJDBCObject directly as a parameter.
 */
package com.rs.u2.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface UniJDBCPreparedStatement extends UniJDBCStatement, PreparedStatement
{
    public void setInput(int parameterIndex, UniJDBCObject in) throws SQLException;
}
