package com.rs.u2.jdbc;

import java.sql.ResultSet;

/**
 * The interface for UniJDBC results. Extends java.sql.ResultSet
 */
public interface UniJDBCResultSet extends ResultSet {
  /**
   * Returns the statement whose execution has returned this
   * UniJDBCResultSet
   * @return                        the statement implementation from
   *                                which this UniJDBCResultSet
   *                                was created.
   */
  public UniJDBCStatement getUniJDBCStatement();

  /**
   * Reset the result set, clearing any state
   */
  public void reset();

  /**
   * Mark this result set as closed.
   */
  public void markClosed();
}
