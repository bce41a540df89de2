package com.rs.u2.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Adds driver column descriptors to the standard metadata, reachable either by index or by column
 * name.
 */
public interface UniJDBCResultSetMetaData extends ResultSetMetaData {
  /** get column info using an index */
  public UniJDBCColumnDesc getColumnInfo(int columnIndex)
      throws SQLException;

  /** get column info using a column name */
  public UniJDBCColumnDesc getColumnInfo(String columnName)
      throws SQLException;

  /**
   * get column index from column name
   */
  public int getColumnIndex(String columnName) throws SQLException;

}
