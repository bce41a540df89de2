/*
 * Implements a JDBC Statement on top of a protocol object supplied by the connection. Each execute
 * variant follows the same steps: close any open cursor, store the command text (rewritten by the
 * connection's nativeSQL when escape processing is on), send it through the protocol, then reset
 * one result set object that is reused across executions. The flags mCursorOpen and
 * mResultSetReturned are shared by the execute, getResultSet, getMoreResults and close paths. They
 * track whether the server-side cursor must be closed and whether a pending result set has been
 * handed out yet. Batch, generated-key and holdability calls throw a not-supported exception, and
 * after close the execute methods and several accessors throw a statement-closed exception.
 */
package com.rs.u2.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class UniJDBCStatementImpl implements UniJDBCStatement
{
  protected UniJDBCConnection mConnection;

  protected UniJDBCProtocol mProtocol;

  /**
   * Head of the warning chain; addWarning appends to it and clearWarnings resets it to null.
   */
  private SQLWarning mStmtWarnings = null;

  private boolean mInternalStmtFlag = false;

  protected int mStatementType;

  /**
   * Sized by setqmarks, with one slot per parameter marker; null when there are none.
   */
  protected UniJDBCParameter mParameters[];

  protected boolean mCursorOpen = false;

  protected String mCursorName = null;

  protected String mCommandString = null;

  protected boolean mEscapeProcessing = true;

  protected UniJDBCResultSet mSavedResult = null;

  protected int mNumQMarks = 0;

  /**
   * -1 means no update count is available; execute and getMoreResults set this value before
   * anything else.
   */
  protected int mUpdateCount = -1;

  /**
   * True when no result set is waiting to be handed out; execute sets it false when a result set
   * is pending, so getResultSet returns it only once.
   */
  protected boolean mResultSetReturned = true;

  protected boolean mClosed = false;

  protected UniJDBCMsgFactory mMsgFactory;

  protected UniJDBCTrace mTrace;

  private int mRSType = ResultSet.TYPE_FORWARD_ONLY;

  private int mRSConcurrency = ResultSet.CONCUR_READ_ONLY;

  private boolean mUseUd72ColumnLabel = false;

  /**
   * Always throws, so the return statements that follow its callers never run.
   */
  protected void notSupport() throws SQLException
  {
    throw mMsgFactory.createException(UniJDBCErrorTokens.SS_METHOD_NOT_SUPPORTED);
  }

  /**
   * The connection must already supply a protocol, message factory, trace and column-label
   * setting, because they are copied here. The one result set object is created here and reused by
   * every later execution.
   */
  public UniJDBCStatementImpl(UniJDBCConnection connection) throws SQLException
  {
    this.mConnection = connection;
    this.mProtocol = connection.createProtocol();
    this.mMsgFactory = this.mConnection.getMsgFactory();
    this.mTrace = this.mConnection.getTrace();
    this.mUseUd72ColumnLabel = this.mConnection.isUseUd72ColumnLabel();

    this.mSavedResult = new UniJDBCResultSetImpl(this);
  }

  public String getCommandString()
  {
    return this.mCommandString;
  }

  public UniJDBCConnection getUniJDBCConnection()
  {
    return this.mConnection;
  }

  public void markInternalStatement(boolean internal)
  {
    this.mInternalStmtFlag = internal;
  }

  public boolean isInternalStatement()
  {
    return this.mInternalStmtFlag;
  }

  public UniJDBCProtocol getUniJDBCProtocol()
  {
    return this.mProtocol;
  }

  public int getqmarks()
  {
    return this.mNumQMarks;
  }

  /**
   * For example, setqmarks(3) gives a fresh three-slot array, which discards any parameters
   * already set; setqmarks(0) drops the array.
   */
  public void setqmarks(int qmarks)
  {
    this.mNumQMarks = qmarks;
    if (this.mNumQMarks == 0)
      this.mParameters = ((UniJDBCParameter[])null);
    else
      this.mParameters = new UniJDBCParameter[this.mNumQMarks];
  }

  public int getStatementType()
  {
    return this.mStatementType;
  }

  public String getCursorName()
  {
    return this.mCursorName;
  }

  public boolean isCursorOpen()
  {
    return this.mCursorOpen;
  }

  /**
   * Unlike close, this leaves the statement usable; with no cursor open it only checks the closed
   * state and writes trace lines.
   */
  public synchronized void closeCursor() throws SQLException
  {
    if (this.mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
      this.mTrace.writeTrace("UniJDBCStatement#closeCursor():enter" + this);
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (this.mCursorOpen)
    {
      if (this.mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
        this.mTrace.writeTrace("UniJDBCStatement#closeCursor():to executeClose() on protocol" + this + ", and set mCursorOpen to false.");
      this.mProtocol.executeClose(this);
      this.mCursorOpen = false;
    }
    if (this.mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
      this.mTrace.writeTrace("UniJDBCStatement#closeCursor():leave" + this);
  }

  public ResultSet executeQuery(String sql) throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    // Closing the previous cursor first keeps at most one server-side cursor open per statement.
    if (this.mCursorOpen)
    {
      this.mProtocol.executeClose(this);
      this.mCursorOpen = false;
    }
    if (this.mEscapeProcessing)
      this.mCommandString = this.mConnection.nativeSQL(sql);
    else
      this.mCommandString = sql;
    this.mProtocol.executeStatementQuery(this);
    this.mCursorOpen = true;
    this.mResultSetReturned = true;
    // Resetting after the protocol call lets the shared result set read from the new cursor; any
    // earlier returned reference is the same object and now sees the new rows.
    this.mSavedResult.reset();
    return this.mSavedResult;
  }

  /**
   * Marks the result set as already returned, so getResultSet yields null afterwards. The update
   * count is read from the protocol only when it reports statement type 3; otherwise 0 is
   * returned.
   */
  public int executeUpdate(String sql) throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (this.mCursorOpen)
    {
      this.mProtocol.executeClose(this);
      this.mCursorOpen = false;
    }
    if (this.mEscapeProcessing)
      this.mCommandString = this.mConnection.nativeSQL(sql);
    else
      this.mCommandString = sql;
    this.mProtocol.executeStatementQuery(this);
    this.mCursorOpen = true;
    this.mResultSetReturned = false;
    this.mSavedResult.reset();
    if (this.mProtocol.getStatementType() == 3)
      return this.mProtocol.getUpdateCount();
    return 0;
  }

  /**
   * The cursor is closed before the result set is marked closed and the statement leaves the
   * connection's list; mClosed is set last.
   */
  public void close() throws SQLException
  {
    if (this.mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
      this.mTrace.writeTrace("UniJDBCStatement#close():enter" + this);
    if (this.mClosed)
      return; // closing a closed statement is a no-op
    if (this.mCursorOpen)
    {
      this.mProtocol.executeClose(this);
      this.mCursorOpen = false;
    }
    this.mSavedResult.markClosed();
    this.mConnection.removeFromStmtList(this);
    this.mClosed = true;
    if (this.mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
      this.mTrace.writeTrace("UniJDBCStatement#close():leave");
  }

  private int mMaxFileds = 0;

  private int mMaxRows = 0;

  public int getMaxFieldSize() throws SQLException
  {
    return this.mMaxFileds;
  }

  public void setMaxFieldSize(int max) throws SQLException
  {
    this.mMaxFileds = max;
  }

  public int getMaxRows() throws SQLException
  {
    return this.mMaxRows;
  }

  public void setMaxRows(int max) throws SQLException
  {
    this.mMaxRows = max;
  }

  public void setEscapeProcessing(boolean enable) throws SQLException
  {
    this.mEscapeProcessing = enable;
  }

  /**
   * setQueryTimeout discards its argument, so this always reports 0, which JDBC reads as no limit.
   */
  public int getQueryTimeout() throws SQLException
  {
    return 0;
  }

  public void setQueryTimeout(int seconds) throws SQLException
  {
  }

  /**
   * The cancel request goes to the protocol only while a cursor is open; otherwise nothing is
   * sent.
   */
  public void cancel() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (this.mCursorOpen)
      this.mProtocol.executeCancel();
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return this.mStmtWarnings;
  }

  /**
   * Also clears the warnings of the shared result set, but only while it is open.
   */
  public void clearWarnings() throws SQLException
  {
    if (this.mSavedResult != null && !this.mSavedResult.isClosed())
      this.mSavedResult.clearWarnings();
    this.mStmtWarnings = null;
  }

  /**
   * Walks to the last link so earlier warnings are kept; adding C to A->B gives A->B->C.
   */
  private void addWarning(SQLWarning warning)
  {
    if (this.mStmtWarnings == null)
    {
      this.mStmtWarnings = warning;
    }
    else
    {
      // append to the end of the warning chain
      SQLWarning last = this.mStmtWarnings;
      while (true)
      {
        if (last.getNextWarning() != null)
        {
          last = last.getNextWarning();
          continue;
        }
        last.setNextWarning(warning);
        return;
      }
    }
  }

  public void setCursorName(String name) throws SQLException
  {
    this.mCursorName = name;
  }

  /**
   * Returns true when the protocol reports type 2, or type 1 on a Universe connection, and leaves
   * that result set pending for getResultSet. Type 3 stores the update count and returns false.
   * Any other type leaves the cursor closed and the update count at -1.
   */
  public boolean execute(String sql) throws SQLException
  {
    boolean hasResultSet = false;

    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (this.mCursorOpen)
    {
      this.mProtocol.executeClose(this);
      this.mCursorOpen = false;
    }
    if (this.mEscapeProcessing)
      this.mCommandString = this.mConnection.nativeSQL(sql);
    else
      this.mCommandString = sql;
    this.mProtocol.executeStatementQuery(this);
    int returnedStmtType = this.mProtocol.getStatementType();
    this.mResultSetReturned = true;
    this.mUpdateCount = -1;
    if (returnedStmtType == 2)
    {
      this.mResultSetReturned = false;
      this.mCursorOpen = true;
      hasResultSet = true;
    }
    else if (returnedStmtType == 3)
    {
      this.mUpdateCount = this.mProtocol.getUpdateCount();
      this.mCursorOpen = true;
    }
    else if ((returnedStmtType == 1) && (this.mConnection.isUniverse()))
    {
      this.mResultSetReturned = false;
      this.mCursorOpen = true;
      hasResultSet = true;
    }
    this.mSavedResult.reset();
    return hasResultSet;
  }

  /**
   * Returns the shared result set only on the first call after execute left one pending; later
   * calls return null. Throws if no cursor is open.
   */
  public ResultSet getResultSet() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (!this.mCursorOpen)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_CURSOR_NOT_OPEN);
    if (!this.mResultSetReturned)
    {
      this.mResultSetReturned = true;
      return this.mSavedResult; }

    return null;
  }

  public int getUpdateCount()
    throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    return this.mUpdateCount;
  }

  /**
   * A pending result set is marked consumed, so a later getResultSet returns null; the return
   * value is false on every path.
   */
  public boolean getMoreResults() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    // there is one result only: moving on leaves no update count and no result set
    this.mUpdateCount = -1;
    if (this.mCursorOpen)
    {
      if (!this.mResultSetReturned)
      {
        this.mResultSetReturned = true;
        return false;
      }

    }

    return false;
  }

  /**
   * Only FETCH_FORWARD is accepted; any other direction throws.
   */
  public void setFetchDirection(int direction) throws SQLException
  {
    if (direction != ResultSet.FETCH_FORWARD)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_FETCH_DIR_NOT_SUPPORTED);
  }

  public int getFetchDirection() throws SQLException
  {
    return ResultSet.FETCH_FORWARD;
  }

  public int getFetchSize() throws SQLException
  {
    return 0;
  }

  public void setFetchSize(int rows) throws SQLException
  {
  }

  /**
   * Requires an open cursor; the answer is a constant rather than mRSConcurrency.
   */
  public int getResultSetConcurrency() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (!this.mCursorOpen)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_CURSOR_NOT_OPEN);
    return ResultSet.CONCUR_READ_ONLY;
  }

  /**
   * Requires an open cursor; the answer is a constant rather than mRSType.
   */
  public int getResultSetType() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    if (!this.mCursorOpen)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_CURSOR_NOT_OPEN);
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public void addBatch(String sql) throws SQLException
  {
    notSupport();
  }

  public void clearBatch() throws SQLException
  {
    notSupport();
  }

  public int[] executeBatch() throws SQLException
  {
    notSupport();
    return null;
  }

  public Connection getConnection() throws SQLException
  {
    if (this.mClosed)
      throw this.mMsgFactory.createException(UniJDBCErrorTokens.SS_STMT_CLOSED);
    return this.mConnection;
  }

  public void setRSType(int rsType) {
    this.mRSType = rsType;
  }

  public int getRSType()
  {
    return this.mRSType;
  }

  public void setRSConcurrency(int concurrency)
  {
    this.mRSConcurrency = concurrency;
  }

  public int getRSConcurrency()
  {
    return this.mRSConcurrency;
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    notSupport();
    return false;
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException
  {
    notSupport();
    return false;
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException
  {
    notSupport();
    return false;
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    notSupport();
    return 0;
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    notSupport();
    return 0;
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    notSupport(); return 0;
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    notSupport();
    return null;
  }

  public boolean getMoreResults(int current) throws SQLException {
    notSupport();
    return false;
  }

  public int getResultSetHoldability() throws SQLException {
    notSupport();
    return 0;
  }

  public boolean isClosed() throws SQLException {
    return this.mClosed;
  }

  public boolean isPoolable() throws SQLException {
    return false;
  }

  public void setPoolable(boolean poolable) throws SQLException {
    notSupport();
  }

  /**
   * True for this class and any interface or superclass it has, such as java.sql.Statement.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isAssignableFrom(getClass());
  }
  /**
   * The statement itself is returned, cast to the requested type; any other type raises
   * SQLException.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isAssignableFrom(getClass())) {
      return (T) this;
    }
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }
  
  public boolean isUseUd72ColumnLabel()
  {
    return this.mUseUd72ColumnLabel;
  }

  public void closeOnCompletion() throws SQLException {
    notSupport();
  }

  public boolean isCloseOnCompletion() throws SQLException {
    return false;
  }
}
