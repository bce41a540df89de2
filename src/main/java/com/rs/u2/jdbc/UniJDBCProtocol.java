package com.rs.u2.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 *
 * Contains all the methods required to communicate with the database server
 * from JDBC
 *
 */
public interface UniJDBCProtocol {

  // open modes
  static final int CONNECT_MODE_NEW = 0;

  /**
   * The connect modes are the values passed as connectMode to executeReopenDatabase.
   */
  static final int CONNECT_MODE_REUSE = 1;

  static final int CONNECT_MODE_KEEPRPC = 2; // used on reconnect to maintain the RPC connection ( but uses reconnect data )

  static final int CONNECT_MODE_RECONNECT = 3;

  // move modes
  static final int MODE_BEFORE_FIRST = 0;

  /**
   * The move modes are the values passed as moveRow's mode. The codes 0 to 7 must stay distinct.
   */
  static final int MODE_FIRST = 1;

  static final int MODE_LAST = 2;

  static final int MODE_AFTER_LAST = 3;

  static final int MODE_NEXT = 4;

  static final int MODE_PREVIOUS = 5;

  static final int MODE_RELATIVE = 6;

  static final int MODE_ABSOLUTE = 7;

  /**
   * Open a connection to a Uni/U2 database.
   *
   * @param connectionProperties UniJDBCProperties
   * @throws SQLException
   */
  void executeOpenDatabase(UniJDBCProperties connectionProperties)
      throws SQLException;

  /**
   * Reopen a connection to a Uni/U2 database.
   *
   * @param connectionProperties UniJDBCProperties
   * @param connectMode int
   * @throws SQLException
   */
  public void executeReopenDatabase(UniJDBCProperties connectionProperties, int connectMode)
      throws SQLException;

  /**
   * Get Meta data from current query
   */
  UniJDBCResultSetMetaData getResultSetMetaData();

  /**
   * Clear any Warnings
   */
  public void clearWarnings();

  /**
   * Get Warnings generated from last execute operation
   */
  public SQLWarning getWarnings();

  /**
   * Duplicate the current connection
   *
   * @return UniJDBCProtocol
   */
  public UniJDBCProtocol duplicate() throws SQLException;

  // get statement type of current statement
  int getStatementType();

  // get any parameters
  UniJDBCParaMarker[] getParameters() throws SQLException;

  // get Autocommit
  boolean getAutoCommit() throws SQLException;

  // set Autocommit
  void setAutoCommit(boolean commitMode) throws SQLException;

  // get Transaction Isolation Level
  int getIsoLevel() throws SQLException;

  // Set Isolation Level
  void setIsoLevel(int isoLevel) throws SQLException;

  // execute a Commit
  void executeCommit() throws SQLException;

  // execute a Rollback
  void executeRollback() throws SQLException;

  /**
   *
   * Disconnect from the database
   *
   */
  void executeCloseDatabase() throws SQLException;

  /**
   * Prepare the specified statement ready for execution
   *
   * @param statement UniJDBCStatement
   */
  void executePrepare(UniJDBCStatement statement) throws SQLException;

  /**
   * Execute the specified statement
   *
   * @param statement UniJDBCStatement
   * @exception SQLException
   */
  void executeStatementQuery(UniJDBCStatement statement) throws SQLException;

  /**
   * Returns true if socket is still alive
   */
  boolean IsSocketAlive();

  /**
   * Returns the number of rows updated in the database following an update
   * operation.
   *
   * @return int
   */
  public int getUpdateCount() throws SQLException;

  /**
   *
   * Cancel the current operation
   *
   */
  public void executeCancel() throws SQLException;

  /**
   *
   * Read the next row in the retrieve list for this connection.
   *
   * @return boolean - true indicates next row is available
   */
  public boolean nextRow() throws SQLException;

  /**
   *
   * Extract data from specified column in current row
   *
   * @param column int
   * @return UniJDBCObject
   */
  public UniJDBCObject getColumnValue(int column)
      throws SQLException;

  /**
   * Find the column index of the specified column
   * @param columnName String
   * @return int
   * @throws SQLException
   */
  public int getColumnIndex(String columnName) throws SQLException;

  /**
   *
   * Close a statement
   *
   */
  public void executeClose(UniJDBCStatement mainStatement) throws SQLException;

  /**
   *
   * Rewind pointer for current cursor
   *
   */
  public void reexecuteCursor() throws SQLException;

  /**
   * Fetch the next buffer of data
   * @return UniJDBCFetchBuffer
   * @throws SQLException
   */
  public UniJDBCFetchBuffer fetchNextBuffer()
      throws SQLException;

  /**
   * Move to a row on the current cursor
   * @param mode int
   * @param offset int
   * @return boolean
   * @throws SQLException
   */
  public boolean moveRow(int mode, int offset) throws SQLException;

  /**
   * Return the current row number
   * @return int
   * @throws SQLException
   */
  public int getCurrentRow() throws SQLException;

  /**
   * Test the current cursor
   * @return boolean
   * @param row int
   * @throws SQLException
   */
  public boolean testRowPosition(int row) throws SQLException;

  public void setRowData(byte[] aByte, byte[] bByte, int bBegin);

}
