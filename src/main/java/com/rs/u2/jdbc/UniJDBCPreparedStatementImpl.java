/*
 * Wraps one SQL command as a prepared statement that runs through the connection's protocol
 * object. The constructor stores the command text, asks the protocol to prepare it (except DDL on
 * UniVerse, which waits until execute), and keeps the parameter markers the protocol then reports.
 * Each setter turns a Java value into a driver value object, usually picked by server kind, and
 * stores it in the 1-based marker. The execute methods cancel a row fetch left pending by the
 * previous run, run the statement, reset the shared saved result and set mExecuted; the
 * unsupported setters call notSupport.
 */
package com.rs.u2.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;

public class UniJDBCPreparedStatementImpl extends UniJDBCStatementImpl implements UniJDBCPreparedStatement {

  /**
   * Markers taken from the protocol after prepare; slot 0 holds JDBC parameter 1, and the field
   * may be null when there are none.
   */
  protected UniJDBCParaMarker[] mParameters;

  /**
   * true if executeUpdate or executeQuery has been called
   */
  private boolean mExecuted = false;

  /**
   *
   * constructor
   *
   */
  public UniJDBCPreparedStatementImpl(UniJDBCConnection connection,
      String command)
      throws SQLException {
    super(connection);
    // -1 means the command has not been classified yet; isDDL fills it lazily from mCommandString,
    // which is why mCommandString is assigned before isDDL is first called below.
    this._isDDL = -1;

    // With escape processing on, the command is first rewritten by the connection's nativeSQL, and
    // that rewritten text is what isDDL inspects and the protocol prepares.
    if (mEscapeProcessing)
      mCommandString = mConnection.nativeSQL(command);
    else
      mCommandString = command;

    if (mConnection.isUniverse() && isDDL()) {
      // prepare of DDL statements on UniVerse is deferred to execute()
    } else {
      mProtocol.executePrepare(this);
    }

    // Read straight after the prepare call so the markers belong to this statement; in the
    // deferred UniVerse DDL case no prepare has run at this point.
    mParameters = mProtocol.getParameters();
    mCursorOpen = true;
    mExecuted = false;
  }

  /**
   * Only range-checks: throws SS_OUT_OF_RANGE when there are no markers, column is negative or
   * column exceeds the marker count; the bound here is inclusive, unlike getParaMarker.
   */
  public void setInput(int column, UniJDBCObject value) throws SQLException {
    if ((mParameters == null) || (column < 0) || (column > mParameters.length)) {
      throw mMsgFactory.createException(UniJDBCErrorTokens.SS_OUT_OF_RANGE);
    }
  }

  /**
   * Converts the 1-based JDBC index to an array slot: with 3 markers, index 1 gives mParameters[0]
   * and index 3 gives mParameters[2], while 0 or 4 throws SS_OUT_OF_RANGE.
   */
  protected UniJDBCParaMarker getParaMarker(int column) throws SQLException {
    column--;
    if ((mParameters == null) || (column < 0) || (column >= mParameters.length)) {
      throw mMsgFactory.createException(UniJDBCErrorTokens.SS_OUT_OF_RANGE);
    }

    return mParameters[column];
  }

  public ResultSet executeQuery() throws SQLException {
    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
      mTrace.writeTrace("executeQuery() on statement:enter:" + this);
    }

    if (mClosed) {
      throw mMsgFactory.createException(UniJDBCErrorTokens.SS_PREPARED_STMT_CLOSED);
    }

    // A previous run may still have the protocol expecting a row fetch, so it is cancelled before
    // this statement is sent again.
    if (mExecuted) // expected RowFetch needs to be cancelled
    {
      mProtocol.executeCancel(); // force expected RowFetch to be cancelled
      mExecuted = false;
    }

    mProtocol.executeStatementQuery(this);

    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
      mTrace.writeTrace("executeQuery() on statement:leave:" + this);
    }

    // The saved result object is reused across executions; resetting it after the query drops
    // state from any earlier run.
    mResultSetReturned = true;
    mSavedResult.reset();

    mExecuted = true;

    return mSavedResult;
  }

  public int executeUpdate() throws SQLException {
    if (mClosed) {
      throw mMsgFactory.createException(UniJDBCErrorTokens.SS_PREPARED_STMT_CLOSED);
    }

    if (mExecuted) // expected RowFetch needs to be cancelled
    {
      mProtocol.executeCancel(); // force expected RowFetch to be cancelled
      mExecuted = false;
    }

    mProtocol.executeStatementQuery(this);
    mResultSetReturned = false;
    mSavedResult.reset(); // must come after executeStatementQuery

    mExecuted = true;

    // The count is read from the protocol after the run, so it reflects this execution only.
    return mProtocol.getUpdateCount();
  }

  public void setNull(int x, int sqlType) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObjectBuilder dataFactory = mConnection.getObjectBuilder();

    // The JDBC type code is mapped to the driver's local type before the value object is built.
    p.setValue(dataFactory.createObject(dataFactory.toLocalType(sqlType)));
  }

  public void setBoolean(int x, boolean b) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    // Numeric setters pick the value type by server: on UniVerse boolean and int use INTEGER, byte
    // and short SMALLINT, long and BigDecimal DECIMAL, double DOUBLE; on any other server every
    // one of them uses FLOAT.
    if (mConnection.isUniverse()) {
      value = new UniJDBCINTEGER(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromBoolean(b);
    p.setValue(value);
  }

  public void setByte(int x, byte b) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);

    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCSMALLINT(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromByte(b);
    p.setValue(value);
  }

  public void setShort(int x, short s) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCSMALLINT(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromShort(s);
    p.setValue(value);
  }

  public void setInt(int x, int i) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCINTEGER(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromInt(i);
    p.setValue(value);
  }

  public void setLong(int x, long l) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCDECIMAL(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromLong(l);
    p.setValue(value);
  }

  public void setFloat(int x, float f) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCFLOAT value;

    // Unlike the other numeric setters, float always becomes FLOAT, whatever the server.
    value = new UniJDBCFLOAT(mConnection);
    value.fromFloat(f);
    p.setValue(value);
  }

  public void setDouble(int x, double d) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCDOUBLE(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromDouble(d);
    p.setValue(value);
  }

  public void setBigDecimal(int x, BigDecimal bd) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObject value;

    if (mConnection.isUniverse()) {
      value = new UniJDBCDECIMAL(mConnection);
    } else {
      value = new UniJDBCFLOAT(mConnection);
    }

    value.fromDecimal(bd);
    p.setValue(value);
  }

  public void setString(int x, String s) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCVARCHAR value;

    value = new UniJDBCVARCHAR(mConnection);
    value.fromString(s);
    p.setValue(value);
  }

  public void setBytes(int x, byte[] bytes) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCVARCHAR value;

    value = new UniJDBCVARCHAR(mConnection);
    value.fromBytes(bytes);
    p.setValue(value);
  }

  public void setDate(int x, java.sql.Date d) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCDATE value;

    value = new UniJDBCDATE(mConnection);
    value.fromDate(d);
    p.setValue(value);
  }

  public void setTime(int x, java.sql.Time t) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCTIME value;

    value = new UniJDBCTIME(mConnection);
    value.fromTime(t);
    p.setValue(value);
  }

  public void setTimestamp(int x, java.sql.Timestamp ts) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCVARCHAR value;

    // Timestamps are sent as VARCHAR text rather than a dedicated timestamp type; the Calendar
    // variant below does the same.
    value = new UniJDBCVARCHAR(mConnection);
    value.fromTimestamp(ts);
    p.setValue(value);
  }

  public void setAsciiStream(int param, java.io.InputStream x, int length)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(param);
    UniJDBCVARCHAR value = new UniJDBCVARCHAR(mConnection);
    value.fromAsciiStream(x, length);
    p.setValue(value);
  }

  public void setUnicodeStream(int param, java.io.InputStream x, int length)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(param);
    UniJDBCVARCHAR value = new UniJDBCVARCHAR(mConnection);
    value.fromUnicodeStream(x, length);
    p.setValue(value);
  }

  public void setBinaryStream(int param, java.io.InputStream x, int length)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(param);
    UniJDBCVARCHAR value = new UniJDBCVARCHAR(mConnection);
    value.fromAsciiStream(x, length);
    p.setValue(value);
  }

  /**
   * Clears each marker's value in place; the markers stay, so parameter indices remain valid. Does
   * nothing when there are no markers.
   */
  public void clearParameters() throws SQLException {
    if (mParameters != null) {
      for (int i = 0; i < mParameters.length; i++) {
        mParameters[i].clear();
      }
    }
  }

  public void setObject(int x, Object obj) throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObjectBuilder factory = mConnection.getObjectBuilder();
    // The object builder picks the driver type from the object's runtime class.
    p.setValue(factory.toJDBCObject(obj));
  }

  public void setObject(int x, Object obj, int targetSqlType, int scale)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(x);
    UniJDBCObjectBuilder factory = mConnection.getObjectBuilder();
    p.setValue(factory.toJDBCObject(obj, factory.toLocalType(targetSqlType),
        scale));
  }

  public void setObject(int x, Object obj, int targetSqlType)
      throws SQLException {
    // Same as the four-argument form with a scale of 0.
    setObject(x, obj, targetSqlType, 0);
  }

  /**
   * Result flags traced: UniVerse DDL returns true with no result set; type 2 returns true with
   * mResultSetReturned false; type 3 stores the update count and returns false; type 1 on UniVerse
   * returns true with no result set; any other type returns false with mResultSetReturned true.
   */
  public boolean execute() throws SQLException {
    if (mClosed) {
      throw mMsgFactory.createException(UniJDBCErrorTokens.SS_PREPARED_STMT_CLOSED);
    }

    if (mExecuted) {
      mProtocol.executeCancel();
      mExecuted = false;
    }

    // The prepare deferred by the constructor happens here and is the whole execution for UniVerse
    // DDL; executeStatementQuery is not called and mExecuted is left false, so the next execute
    // does not cancel first.
    if (mConnection.isUniverse() && isDDL()) {
      mProtocol.executePrepare(this);
      mResultSetReturned = false;
      mSavedResult.reset();
      return true;
    } else {
      mProtocol.executeStatementQuery(this);
      int type = mProtocol.getStatementType();

      mResultSetReturned = true;
      boolean retval = false;

      if (type == 2) {
        mResultSetReturned = false;
        mCursorOpen = true;
        retval = true;
      } else if (type == 3) {
        mUpdateCount = mProtocol.getUpdateCount();
        mCursorOpen = true;
      } else if ((type == 1)
          && (mConnection.isUniverse())) // U2
      {
        mResultSetReturned = false;
        mCursorOpen = true;
        retval = true;
      }

      // The reset comes after executeStatementQuery, matching the order in executeQuery and
      // executeUpdate.
      mSavedResult.reset();

      mExecuted = true;

      return retval;
    }
  }

  /**
   * Batching and the stream, LOB, ref, array, URL and similar setters from here on all delegate to
   * notSupport.
   */
  public void addBatch() throws SQLException {
    notSupport();
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException {
    notSupport();
  }

  public void setRef(int i, Ref x) throws SQLException {
    notSupport();
  }

  public void setBlob(int i, Blob x) throws SQLException {
    notSupport();
  }

  public void setClob(int i, Clob x) throws SQLException {
    notSupport();
  }

  public void setArray(int i, Array x) throws SQLException {
    notSupport();
  }

  /**
   * Metadata comes from the protocol's current query, so it describes whatever statement the
   * protocol last processed.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return mProtocol.getResultSetMetaData();
  }

  public void setDate(int parameterIndex, Date x, Calendar cal)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(parameterIndex);
    UniJDBCDATE value;

    value = new UniJDBCDATE(mConnection);
    // The Calendar is handed to the value object's conversion, and the Time and Timestamp variants
    // below work the same way.
    value.fromDate(x, cal);
    p.setValue(value);
  }

  public void setTime(int parameterIndex, Time x, Calendar cal)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(parameterIndex);
    UniJDBCTIME value;

    value = new UniJDBCTIME(mConnection);
    value.fromTime(x, cal);
    p.setValue(value);
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(parameterIndex);
    UniJDBCVARCHAR value;

    value = new UniJDBCVARCHAR(mConnection);
    value.fromTimestamp(x, cal);
    p.setValue(value);
  }

  /**
   * Unlike setNull(int, int), this stores a nullified VARCHAR regardless of sqlType and typeName.
   */
  public void setNull(int paramIndex, int sqlType, String typeName)
      throws SQLException {
    UniJDBCParaMarker p = getParaMarker(paramIndex);
    UniJDBCVARCHAR value;
    value = new UniJDBCVARCHAR(mConnection);
    value.nullify();
    p.setValue(value);
  }

  /**
   * Cached classification: -1 not yet checked, 0 not DDL, 1 DDL.
   */
  private int _isDDL = -1;

  /**
   * Leading keywords that mark a command as not DDL; isDDL compares them case-insensitively.
   */
  private static final String[] dmls = {"SELECT", "DELETE", "INSERT", "UPDATE", "CALL"
  };

  /**
   * Takes only the first token split on space, tab, CR or LF: "  select * from t" yields "select",
   * which matches SELECT, so it gives 0 and false; "CREATE TABLE t" matches nothing, so it gives 1
   * and true; text that is empty or only whitespace gives 0 and false.
   */
  private boolean isDDL() {
    if (_isDDL == -1) {
      StringTokenizer tt = new StringTokenizer(mCommandString, " \t\r\n");
      _isDDL = 0;
      if (tt.hasMoreTokens()) {
        String token = tt.nextToken();
        _isDDL = 1;
        for (int i = 0; i < dmls.length; i++) {
          if (token.equalsIgnoreCase(dmls[i])) {
            _isDDL = 0;
            break;
          }
        }
      }
    }
    return (_isDDL == 1);
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    notSupport();
    return null;
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    notSupport();
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    notSupport();
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    notSupport();
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException {
    notSupport();
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    notSupport();
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject)
      throws SQLException {
    notSupport();
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    notSupport();
  }

} // class UniJDBCPreparedStatementImpl
