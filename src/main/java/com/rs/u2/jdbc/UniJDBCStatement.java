package com.rs.u2.jdbc;

import java.sql.Statement;

/**
 * The interface for UniJDBC statements. Extends java.sql.Statement
 */
public interface UniJDBCStatement extends Statement {
  /**
   * Returns the command string to be sent to the server
   */
  public String getCommandString();

  /**
   * Returns the connection that created this statement
   */
  public UniJDBCConnection getUniJDBCConnection();

  /**
   * Returns the protocol this statement runs its commands through
   */
  public UniJDBCProtocol getUniJDBCProtocol();

  /**
   * Mark this statement as one the driver runs for itself
   */
  public void markInternalStatement(boolean internal);

  /**
   * Returns true if the driver runs this statement for itself
   */
  public boolean isInternalStatement();

  /**
   * Set the number of parameter markers of the command
   */
  public void setqmarks(int qmarks);

  /**
   * Result set type for this statement, as one of the java.sql.ResultSet TYPE_ constants.
   */
  public int getRSType();

  public void setRSType(int rsType);

  /**
   * Result set concurrency for this statement, as one of the java.sql.ResultSet CONCUR_ constants.
   */
  public int getRSConcurrency();

  public void setRSConcurrency(int concurrency);
}
