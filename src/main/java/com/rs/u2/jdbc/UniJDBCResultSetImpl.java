package com.rs.u2.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Implementation of the ResultSet interface used by UniJDBC
 */
public class UniJDBCResultSetImpl implements UniJDBCResultSet
{
	protected UniJDBCConnection 	mConnection;
    /**
     * The last column read. It is kept across rows until the next successful read, and wasNull()
     * reports on it.
     */
    protected UniJDBCObject			mLastColumn;
    protected UniJDBCTrace          mTrace;
    protected UniJDBCMsgFactory		mMsgFactory;
	private UniJDBCStatement		mStatement;
	private UniJDBCProtocol			mProtocol;
	private SQLWarning				mResultWarnings;
	/**
	 * False after close() or markClosed(), and true again after reset(). Almost every public
	 * method checks this first.
	 */
	private boolean 				mIsOpen;
	/**
	 * True only while the cursor stands on a readable row. Each positioning method that returns a
	 * boolean sets it, and getColumnValue checks it.
	 */
	private boolean 				mHasNextRow;
	// used by getRow method only FORWARD_ONLY RS
    private int                     mRowCount;
    /**
     * Set only by reset(). When true, next() skips the maxRows cap and the row counting.
     */
    private boolean                 _scrollable;
    /**
     * 0 means no cap. Read from the statement only in reset(), and used only by next() on
     * forward-only cursors.
     */
    private int                     _maxRows;

	/**
	 * Initializes a new instance of the UniJDBCResultSetImpl class.
	 *
	 * @param  statement  associated statement.
	 */
	public UniJDBCResultSetImpl(UniJDBCStatement statement) throws SQLException
	{
		mLastColumn = null;
		mConnection = statement.getUniJDBCConnection();
		mStatement = statement;
		mProtocol = statement.getUniJDBCProtocol();
        mIsOpen = true;
        // No row is current until a positioning call succeeds, so getters throw until then.
        mHasNextRow = false; // There are no rows until Execute is called
        mRowCount = 0;
        mTrace = mConnection.getTrace();
        mMsgFactory = mConnection.getMsgFactory();
    }
    
    /**
     * A result set with no statement and no protocol. It starts forward-only with no row cap, and
     * getStatement() returns null for it.
     */
    public UniJDBCResultSetImpl(UniJDBCConnection connection)
	{
        mLastColumn = null;
        mConnection = connection;
        mStatement = null;
        mProtocol = null;
        mIsOpen = true;
        mHasNextRow = false; // There are no rows until Execute is called
        mRowCount = 0;
        mTrace = mConnection.getTrace();
        mMsgFactory = mConnection.getMsgFactory();
    }    
    
	public UniJDBCStatement getUniJDBCStatement()
	{
		return mStatement;
	}
	
	/**
	 * Puts the cursor state back to its defaults so the instance can serve a new execution. It
	 * always reopens the result set, even after close() or markClosed().
	 */
	public synchronized void reset()
	{
        this.mIsOpen = true; // must open in reset
        mHasNextRow = false; // default value
        mRowCount = 0;  // default value
        // Defaults apply when there is no statement: forward-only and no row cap. The constructors
        // never call reset(), but the field defaults false and 0 give the same state.
        _scrollable = false; //forward only
        _maxRows=0; //means infinite
        if(mStatement!=null)
        {
        	// Any result set type other than TYPE_FORWARD_ONLY counts as scrollable. That turns on
        	// the scrolling methods and turns off the maxRows cap and row counting in next().
        	_scrollable =(mStatement.getRSType() != ResultSet.TYPE_FORWARD_ONLY);
        	// If getMaxRows() fails, _maxRows keeps the 0 set above, and next() then applies no
        	// cap.
        	try {
				this._maxRows=mStatement.getMaxRows();
			} catch (SQLException e) {
				// ignored
			}
        }	
	}	

	/**
	 * Marks the result set closed without closing an internal statement, unlike close(). After
	 * this, every getter, next() and the warning methods throw SS_RS_CLOSED until reset() is
	 * called.
	 */
	public synchronized void markClosed()
	{
		this.mIsOpen=false;
	}
	
	/**
	 * Every method that is not supported calls this helper.
	 */
	@SuppressWarnings("unused")
	private void notSupport() throws SQLException
	{
        // Always throws. The return statements after its calls are never reached and exist only
        // because the compiler does not know this never returns.
        throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED_FUNC);
	}
	/**
	 * Gets column value.
	 *
	 * @param  columnIndex  column index.
	 */
	protected void getColumnValue(int columnIndex) throws SQLException
	{
        // The closed check comes first. On a closed result set that has no current row, callers
        // always get SS_RS_CLOSED, never SS_NO_NEXT_ROW_AVAIL.
        if (!this.mIsOpen) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        } else if (!this.mHasNextRow) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NO_NEXT_ROW_AVAIL);
        } else {
			// mLastColumn is replaced only after a read succeeds. A failed read leaves the earlier
			// value in place, and wasNull() keeps reporting on that earlier column.
			mLastColumn = mProtocol.getColumnValue(columnIndex);
        }
    }
	
	/**
	 * Gets column value.
	 *
	 * @param  columnName  column name.
	 */
	protected void getColumnValue(String columnName) throws SQLException
	{
        if (!this.mIsOpen) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        } else if (!this.mHasNextRow) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NO_NEXT_ROW_AVAIL);
        } else {
            // The name is mapped to an index on every call, so a lookup by name costs an extra
            // protocol call each time. An unknown name fails inside getColumnIndex, and
            // mLastColumn stays unchanged.
            int index = mProtocol.getColumnIndex(columnName);
            mLastColumn = mProtocol.getColumnValue(index);
             
        }
    }        
    /**
     * Move to next row.
     *
     * @retVal  true if it moved to next row successfully.
     */
    public boolean next() throws SQLException
    {
		// A closed result set throws here instead of returning false; the trace line only records
		// the case before the exception is raised.
		if (!this.mIsOpen)
		{
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
			    mTrace.writeTrace("ResultSet is closed. return false.");
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
		}
		
		// forward-only cursor: stop once the maximum row count is reached
		if(_scrollable!=true && _maxRows>0)
		{
 			// With _maxRows = 3, the fourth call to next() finds mRowCount = 3 and returns false
 			// without asking the protocol for another row. Rows past the cap are never fetched
 			// through this result set.
 			if(mRowCount>=_maxRows)
			{
				if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
					mTrace.writeTrace("ResultSet:over-maximum rows. return false.");
				// Clearing mHasNextRow makes later getters fail with "no next row" instead of
				// reading the row the cursor last stood on.
				mHasNextRow=false;
				return false;
			}
		}
		// The protocol decides whether a row exists. mHasNextRow is what getColumnValue checks
		// before any getter may read a column.
		mHasNextRow = mProtocol.nextRow();		
        // The count goes up only when a row was really obtained. A final false from nextRow()
        // leaves mRowCount at the number of rows read, for example 3 after three rows and one
        // failed call.
        if(_scrollable!=true&&mHasNextRow)
        	mRowCount++;
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
			mTrace.writeTrace("mHasNextRow="+mHasNextRow+",mRowCount="+mRowCount);
		return mHasNextRow;
    }

    /**
     * Closes a result set.
     */
    public void close() throws SQLException
    {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
		{
			mTrace.writeTrace("UniJDBCResultSetImpl#close():enter"+this);		
		}

		// A second close() returns at once, so calling close() repeatedly never raises an error
		// and never closes an internal statement twice from here.
		if (this.mIsOpen==false)
		{
			// closing a closed result set is a no-op
			return;
		}
		// For an internal statement, closing is handed to the statement's own close(). On this
		// branch this method does not set mIsOpen itself.
		if (mStatement!=null && mStatement.isInternalStatement()==true)
		{
			if(mTrace.mLevel>=UniJDBCTrace.LEVEL_VARIABLE)
				mTrace.writeTrace("UniJDBCResultSetImpl#Internal-statement-detected:call mStatement.close():"+this);
			mStatement.close();
		}
		else //normal case
		{
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
			    mTrace.writeTrace("UniJDBCResultSetImpl#close():set mIsOpen to flase for rs:"+this);
			// Only the flag changes on this branch. The statement and protocol stay as they are,
			// so reset() can reopen this same instance later.
			this.mIsOpen=false;
		}
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
		{			
			mTrace.writeTrace("UniJDBCResultSetImpl#close():leave"+this);
		}
    }

    /**
     * Returns true if the value of the last column read was the SQL NULL.
     *
     * @retVal  true if the value of the last column read was the SQL NULL,
     *	false otherwise.
     */
    public boolean wasNull() throws SQLException
    {
        if (!this.mIsOpen) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        
        // Before any column has been read, mLastColumn is null and this returns false instead of
        // throwing.
        return mLastColumn == null?false:mLastColumn.isNull();
    }

    /**
     * Gets the column value as string.
     *
     * @param  columnIndex  column index.
     */
    public String getString(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        // Every typed getter follows the same two steps: getColumnValue() stores the value in
        // mLastColumn, then the typed conversion runs on it. wasNull() depends on that stored
        // value afterwards.
        String value = this.mLastColumn.toString();
		// At variable trace level the full column value goes to the trace output.
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
		    mTrace.writeTrace("getString("+columnIndex+") returns '" + value + "'");
        return value;
    }

    /**
     * Gets the column value as boolean.
     *
     * @param  columnIndex  column index.
     */
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toBoolean();
    }

    /**
     * Gets the column value as byte.
     *
     * @param  columnIndex  column index.
     */
    public byte getByte(int columnIndex) throws SQLException
    {
	    this.getColumnValue(columnIndex);
	    return this.mLastColumn.toByte();
    }

    /**
     * Gets the column value as short.
     *
     * @param  columnIndex  column index.
     */
    public short getShort(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toShort();
    }

    /**
     * Gets column value as integer.
     *
     * @param  columnIndex  column index.
     */
    public int getInt(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toInt();
    }

    /**
     * Gets column value as long.
     *
     * @param  columnIndex  column index.
     */
    public long getLong(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toLong();
    }

    /**
     * Gets column value as float.
     *
     * @param  columnIndex  column index.
     */
    public float getFloat(int columnIndex) throws SQLException
    {
		this.getColumnValue(columnIndex);
		return this.mLastColumn.toFloat();
    }

    /**
     * Gets column value as double.
     *
     * @param  columnIndex  column index.
     */
    public double getDouble(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toDouble();
    }

    /**
     * Gets column value as BigDecimal.
     *
     * @param  columnIndex  column index.
     * @param  scale  number of digits to the right of the decimal point.
     */
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        this.getColumnValue(columnIndex);
        // The scale is handed on unchanged to the column conversion, which decides the rounding.
        return this.mLastColumn.toDecimal(scale);
    }

    /**
     * Gets column value as binary.
     *
     * @param  columnIndex  column index.
     */
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toBytes();
    }

    /**
     * Gets column value as date.
     *
     * @param  columnIndex  column index.
     */
    public java.sql.Date getDate(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toDate();
    }

    /**
     * Gets column value as time.
     *
     * @param  columnIndex  column index.
     */
    public java.sql.Time getTime(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toTime();
    }

    /**
     * Gets column value as timestamp.
     *
     * @param  columnIndex  column index.
     */
    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toTimestamp();
    }

    /**
     * Gets column value as stream.
     *
     * @param  columnIndex  column index.
     */
    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException 
    {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toAsciiStream();
    }    
    
    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException 
    {
        this.getColumnValue(columnIndex);
        // The raw column value is returned as a stream without any further step here.
        return this.mLastColumn.toUnicodeStream();
    }  

    public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException 
    {
    	this.getColumnValue(columnIndex);
        return this.mLastColumn.toBinaryStream();
    }      
    
    /**
     * Returns the Statement that produced the ResultSet.
     *
     * @return  statement.
     */
    public Statement getStatement() throws SQLException
    {
        // Null for a result set built from the connection alone.
        return (Statement)this.mStatement;
    }

    /**
     * Gets the column value as string.
     *
     * @param  columnName string column label.
     */
    public String getString(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        String value = this.mLastColumn.toString();
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
		    mTrace.writeTrace("getString('"+columnName+"') returns '" + value + "'");
        return value;
    }

    /**
     * Gets column value as boolean.
     *
     * @param  columnName  string column label.
     */
    public boolean getBoolean(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toBoolean();
    }

    /**
     * Gets column value as byte.
     *
     * @param  columnName string column label.
     */
    public byte getByte(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toByte();
    }

    /**
     * Gets column value as short.
     *
     * @param  columnName  string column label.
     */
    public short getShort(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toShort();
    }

    /**
     * Gets column value as integer.
     *
     * @param  columnName  string column label.
     */
    public int getInt(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toInt();
    }

    /**
     * Gets column value as long.
     *
     * @param  columnName  string column label.
     */
    public long getLong(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toLong();
    }

    /**
     * Gets column value as float.
     *
     * @param  columnName  string column label.
     */
    public float getFloat(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toFloat();
    }

    /**
     * Gets column value as double.
     *
     * @param  columnName  string column label.
     */
    public double getDouble(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toDouble();
    }

    /**
     * Gets column value as BigDecimal.
     *
     * @param  columnName  string column label.
     * @param  scale  number of digits to the right of the decimal point.
     */
    public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toDecimal(scale);
    }

    /**
     * Gets column value as binary.
     *
     * @param  columnName  string column label.
     */
    public byte[] getBytes(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toBytes();
    }

    /**
     * Gets column value as date.
     *
     * @param  columnName  string column label.
     */
    public java.sql.Date getDate(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toDate();
    }

    /**
     * Gets column value as time.
     *
     * @param  columnName  string column label.
     */
    public Time getTime(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toTime();
    }

    /**
     * Gets column value as timestamp.
     *
     * @param  columnName string column label.
     */
    public Timestamp getTimestamp(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toTimestamp();
    }

    /**
     * Gets column value as stream.
     *
     * @param  columnName  string column label.
     */
    public InputStream getAsciiStream(String columnName) throws SQLException
    {
    	this.getColumnValue(columnName);
        return this.mLastColumn.toAsciiStream();
    }

    /**
     * Gets column value as stream in Unicode format.
     *
     * @param  columnName  string column label.
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException
    {
    	this.getColumnValue(columnName);
        return this.mLastColumn.toUnicodeStream();
    }

    /**
     * Gets column value as stream in raw.
     *
     * @param  columnName  string column label.
     */    
    public InputStream getBinaryStream(String columnName) throws SQLException
    {
    	this.getColumnValue(columnName);
        return this.mLastColumn.toBinaryStream();
    }   
    
    /**
     * Retrieves the first SQLWarning reported by calls on this ResultSet.
     *
     * @return  SQLWarning or null.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        if (!this.mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // A result set built from the connection alone has no protocol. For it only the warnings
        // already collected here are returned.
        if (mProtocol != null) {
			SQLWarning warning = mProtocol.getWarnings();
			if (warning != null)
			{
				// Protocol warnings are moved into this result set's chain and then cleared at the
				// protocol. Each one is appended once, and repeated calls return the same growing
				// chain.
				addWarning(warning);
				mProtocol.clearWarnings();
			}
        }
        // Null when no warning has been collected since creation or since the last
        // clearWarnings().
        return mResultWarnings;
    }

    /**
     * Clear all collected warnings.
     */
    public void clearWarnings() throws SQLException
    {
        if (!this.mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // Only the chain collected here is dropped. Warnings still held by the protocol are picked
        // up by the next getWarnings() call.
        mResultWarnings = null;
    }

    /**
     * Adds a warning to the UniJDBCResultSetImpl object.
     *
     * @param  warning  warning to add. 
     */
    private void addWarning(SQLWarning warning) {

		// The first warning becomes the head of the chain. Later ones are linked after the current
		// tail.
		if (mResultWarnings == null)
			mResultWarnings = warning;
		else
		{
			SQLWarning lastWarning = mResultWarnings;
			// The loop walks the whole chain on every append. With n warnings already chained,
			// adding one more takes n steps.
			while (lastWarning.getNextWarning() != null)
				lastWarning = lastWarning.getNextWarning();
			// The new warning keeps its own next link. If it already heads a chain, that whole
			// chain is attached behind the tail.
			lastWarning.setNextWarning(warning);
		}
    }

    /**
     * Gets cursor name; cursor names are not supported, so this returns null.
     */
    public String getCursorName() throws SQLException
    {
        if (!this.mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // Cursor names are not supported, so an open result set always returns null here.
        return null;
    }

    /**
     * Gets meta data.
     */
    public ResultSetMetaData getMetaData() throws SQLException
	{
        if (!this.mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // The metadata object comes straight from the protocol on every call.
        return mProtocol.getResultSetMetaData();
    }

    /**
     * Gets column value as object.
     *
     * @param  columnIndex  column index.
     */
    public Object getObject(int columnIndex) throws SQLException
    {
        // Mapping the value to a Java object is left to the column conversion.
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toObject();
    }

    /**
     * Maps a column name to a column index.
     *
     * @param  columnName  column name.
     *
     * @retVal  column index.
     */
    public int findColumn(String columnName) throws SQLException
    {
        if (!this.mIsOpen) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        } else {
        	// Gives the index the protocol uses for this name. It is the same lookup the
        	// name-based getters use, and here it works without a current row.
        	return mProtocol.getColumnIndex(columnName);
        }
    }

    /**
     * Gets column value as object.
     *
     * @param  columnName  column name.
     */
    public Object getObject(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toObject();
    }

    /**
     * Gets column value as character stream.
     *
     * @param  columnIndex  column index.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    /**
     * Gets column value as character stream.
     *
     * @param  columnName  column name.
     */
    public Reader getCharacterStream(String columnName) throws SQLException
    {
        //This method has not been implemented.
        try {
			notSupport();
		} catch (SQLException exp) {
			throw exp;
		}
        return null;
    }

    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        this.getColumnValue(columnIndex);
        // With no scale given, the column conversion decides the scale of the result.
        return this.mLastColumn.toDecimal();
    }

    public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException
    {
        this.getColumnValue(columnName);
        return this.mLastColumn.toDecimal();
    }

    // <summary>
    //   Checks that the result set is open and
    //   scrollable
    // </summary>
    private void checkOpenScrollable() throws SQLException
    {
        // The open check runs before the scrollable check. A closed forward-only result set
        // reports SS_RS_CLOSED, not SS_SC_NOT_IN_SC_MODE.
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // Whether the result set is scrollable is fixed by reset() from the statement's result set
        // type. Every positioning and position-test method other than next() and getRow() needs
        // it.
        if (!_scrollable) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SC_NOT_IN_SC_MODE);
        }
    }

    /**
     * Gets a value indicating whether the UniJDBCResultSetImpl is positioned
     * before the first row.
     *
     * Indicates whether the cursor is before the first row
     * in this <code>ResultSet</code> object.
     * @retVal a <code>boolean</code> indicating whether the cursor is
     *		   before the first row
     * @exception SQLException if a database access error occurs.
     */
    public boolean isBeforeFirst() throws SQLException
    {
        this.checkOpenScrollable();

     	// The position tests ask the protocol and do not change mHasNextRow.
     	return mProtocol.testRowPosition(UniJDBCProtocol.MODE_BEFORE_FIRST); 
    }

    /**
     * Gets a value indicating whether the UniJDBCResultSetImpl is positioned
     * after the last row.
     *
     * @retVal a <code>boolean</code> indicating whether the cursor is
     *		   after the last row
     * @exception SQLException if a database access error occurs.
     */
    public boolean isAfterLast() throws SQLException
    {
        this.checkOpenScrollable();
     	return mProtocol.testRowPosition(UniJDBCProtocol.MODE_AFTER_LAST);
    }
    	
    /**
     * Gets a value indicating whether the UniJDBCResultSetImpl is positioned
     * on the first row.
     *
     * @retVal a <code>boolean</code> indicating whether the cursor is
     *		   on the first row
     * @exception SQLException if a database access error occurs.
     */
    public boolean isFirst() throws SQLException
    {
        this.checkOpenScrollable();
        return mProtocol.testRowPosition(UniJDBCProtocol.MODE_FIRST);
    }

    /**
     * Gets a value indicating whether the UniJDBCResultSetImpl is positioned
     * on the last row.
     *
     * @retVal a boolean indicating whether the cursor is
     *		   on the last row
     * @exception SQLException if a database access error occurs.
     */
    public boolean isLast() throws SQLException
    {
        this.checkOpenScrollable();
        return mProtocol.testRowPosition(UniJDBCProtocol.MODE_LAST);
    }

    /**
     * Moves the cursor to the front of the UniJDBCResultSetImpl, just before
     * the first row. 
     *
     * This does nothing therefore  if the cursor
     * is already before the first row.
	 *
     * @exception SQLException if a database access error occurs.
     */
    public void beforeFirst() throws SQLException
    {
        this.checkOpenScrollable();
        // The -1 is not a row number here; the positioning modes other than absolute and relative
        // do not use a row argument. mHasNextRow is not updated by this call.
        mProtocol.moveRow(UniJDBCProtocol.MODE_BEFORE_FIRST,-1);
    }

    /**
     * Moves the cursor to the end of the UniJDBCResultSetImpl, just after the
     * last row. 
     *
     * This does nothing 
     * if the cursor is already after the last row.
     * @exception SQLException if a database access error occurs.
     */
    public void afterLast() throws SQLException
    {
        this.checkOpenScrollable();      
        mProtocol.moveRow(UniJDBCProtocol.MODE_AFTER_LAST,-1);

    }

    /**
     * Moves the cursor to the first row in this
     * UniJDBCResultSetImpl object.
     *
     * @retVal <code>true</code> if the cursor is on a valid row;
     *		<code>false</code> if there are no rows in the result set
     * @exception SQLException if a database access error occurs.
     */
    public boolean first() throws SQLException
    {
        this.checkOpenScrollable();
        // Storing the result lets the getters read this row right away. A false from an empty
        // result set makes them throw SS_NO_NEXT_ROW_AVAIL.
        mHasNextRow = mProtocol.moveRow(UniJDBCProtocol.MODE_FIRST,-1);
		return this.mHasNextRow;
    }

    /**
     * Moves the cursor to the last row in this
     * UniJDBCResultSetImpl object.
     *
     * @retVal <code>true</code> if the cursor is on a valid row;
     *		<code>false</code> if there are no rows in the result set
     * @exception SQLException if a database access error occurs.
     */
    public boolean last() throws SQLException
    {
        this.checkOpenScrollable();
        mHasNextRow = mProtocol.moveRow(UniJDBCProtocol.MODE_LAST,-1);
        return this.mHasNextRow;
    }

    /**
     * Gets the current row number.
     *
     * <P>If the <code>resultSet</code> type is <code>TYPE_FORWORD_ONLY</code>,
     * it returns how many rows it has passed so far, otherwise it
     * returns the absolute row number in the <code>ResultSet</code>.
     *
     * @retVal the current row number; <code>0</code> if there is no current row
     * @exception SQLException if a database access error occurs.
     */
    public int getRow() throws SQLException
    {
   		if (!mIsOpen) {
        	throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
   		}
   		// A forward-only cursor reports its own count of rows read. For example, after three
   		// successful next() calls it returns 3. Once next() has returned false it returns 0, even
   		// though mRowCount still holds 3.
   		if(!_scrollable) //forward-only cursor
   		{
   			if(mHasNextRow)
   				return mRowCount;
   			else
   				return 0;
   		}
   		// For scrollable cursors the row number comes from the protocol. mRowCount is not kept up
   		// for them.
   		return mProtocol.getCurrentRow();
    }

    /**
     * Moves the cursor to the given row number in this UniJDBCResultSetImpl
     * object.
     *
     * <p>If the row number is positive, the cursor moves to
     * the given row number with respect to the
     * beginning of the result set.  The first row is row 1, the second
     * is row 2, etc.  If the given row number is negative, the cursor
     * moves to an absolute row position with respect to
     * the end of the result set.  For example, calling
     * <code>absolute(-1)</code> positions the
     * cursor on the last row, <code>absolute(-2)</code> indicates the next-to-last
     * row, etc.
     *
     * <p>An attempt to position the cursor beyond the first/last row in
     * the result set leaves the cursor before the first row or after
     * the last row.
     *
     * <p><B>Note:</B> Calling <code>absolute(1)</code> is the same
     * as calling <code>first()</code>. Calling <code>absolute(-1)</code>
     * is the same as calling <code>last()</code>.
     *
     * @param row the number of the row to which the cursor should move.
     *		A positive number indicates the row number counting from the
     *          beginning of the result set; a negative number indicates the
     *		row number counting from the end of the result set
     * @retVal <code>true</code> if the cursor is on the result set;
     *		<code>false</code> otherwise
     * @exception SQLException if a database access error occurs,
     * or row is <code>0</code>, or there are no rows in the result set
     */
    public boolean absolute(int row) throws SQLException
    {
        this.checkOpenScrollable();
        // The row number is passed on as given, negative values included, and the protocol decides
        // how to position on it.
        mHasNextRow = mProtocol.moveRow(UniJDBCProtocol.MODE_ABSOLUTE,row);
        return mHasNextRow;
    }

    /**
     * Moves the cursor a relative number of rows, either positive or negative.
     * Attempting to move beyond the first/last row in the
     * result set positions the cursor before/after the
     * the first/last row. Calling <code>relative(0)</code> is valid, but does
     * not change the cursor position.
     *
     * <p>Note: Calling <code>relative(1)</code> 
     * is different from calling <code>next()</code> 
     * because is makes sense to call <code>next()</code> when there
     * is no current row, 
     * for example, when the cursor is positioned before the first row 
     * or after the last row of the result set.
     *
     * @retVal <code>true</code> if the cursor is on a row;
     *		<code>false</code> otherwise
     * @exception SQLException if a database access error occurs,
     * there is no current row, or the number of rows it was called
     * on (the cursor current position) is non-zero for 
     * <code>TYPE_FORWORD_ONLY</code>.
     * (<code>TYPE_FORWORD_ONLY</code>)
     */
    public boolean relative(int rows) throws SQLException
    {
        this.checkOpenScrollable();

		// The offset is passed on as given. Whether the cursor lands on a row is stored in
		// mHasNextRow for the getters that follow.
		this.mHasNextRow = mProtocol.moveRow(UniJDBCProtocol.MODE_RELATIVE,rows);
        return mHasNextRow;
    }

    /**
     * Moves the cursor to the previous row in this
     * UniJDBCResultSetImpl object.
     *
     * <p>Note: Calling <code>previous()</code> 
     * is not the same as calling 
     * <code>relative(-1)</code> 
     * because it makes sense to call <code>previous()</code> 
     * when there is no current row.
     *
     * @retVal <code>true</code> if the cursor is on a valid row;
     *		<code>false</code> if it is off the result set
     * @exception SQLException if a database access error occurs,
     * or the result is <code>TYPE_FORWORD_ONLY</code>.
     */
    public boolean previous() throws SQLException
    {
        this.checkOpenScrollable();
		// The -1 is not a row offset here; the previous mode does not use a row argument.
		this.mHasNextRow = mProtocol.moveRow(UniJDBCProtocol.MODE_PREVIOUS, -1);
        return mHasNextRow;
    }

    /**
     * Gives a hint as to the direction in which the rows in this
     * UniJDBCResultSetImpl object will be processed.
     * Only the value <code>ResultSet.FETCH_FORWARD</code> is accepted.
     *
     * @param direction an <code>int</code> specifying the suggested
     *		fetch direction
     * @exception SQLException if the direction is not
     * <code>ResultSet.FETCH_FORWARD</code>.
     */
    public void setFetchDirection(int direction) throws SQLException
    {
        // Only FETCH_FORWARD is accepted, scrollable or not. Any other value throws the
        // unsupported-function error. This method does not check whether the result set is open.
        if(direction!=ResultSet.FETCH_FORWARD)
        	notSupport();
    }

    /**
     * Retrieves the fetch direction for this
     * UniJDBCResultSetImpl object.
     *
     * @retVal the current fetch direction for this UniJDBCResultSetImpl object
     * @exception SQLException if the result set is closed
     */
    public int getFetchDirection() throws SQLException
    {
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // Always reports FETCH_FORWARD, the only direction setFetchDirection accepts.
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Gives the JDBC driver a hint as to the number of rows that should
     * be fetched from the database when more rows are needed for 
     * this <code>ResultSet</code> object.
     * The hint is ignored.
     *
     * @param rows the number of rows to fetch
     * @exception SQLException if the result set is closed
     */
    public void setFetchSize(int rows) throws SQLException
    {
        // The fetch size hint is thrown away. Only the open check has any effect.
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
    }


    /**
     * Retrieves the fetch size for this 
     * <code>ResultSet</code> object.
     * @retVal the current fetch size for this <code>ResultSet</code> object
     * @exception SQLException if the result set is closed
     * @see #setFetchSize
     */
    public int getFetchSize() throws SQLException
    {
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // The fetch size is always reported as 0, whatever was passed to setFetchSize.
        return 0; // Returns 0 (UNKNOWN).
    }


    /**
     * Retrieves the result set type for this UniJDBCResultSetImpl object.
     * The type is determined by the
     * Statement object that created the result set.
     *
     * @retVal <code>ResultSet.TYPE_FORWORD_ONLY</C>,
     *			<code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *			<code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @exception SQLException if a database access error occurs
     */
    public int getType() throws SQLException
    {
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // The result set type comes from the statement each time it is asked for. It is not taken
        // from the _scrollable flag.
        return mStatement.getRSType();
    }

    /**
     * Retrieves the concurrency mode of this <code>ResultSet</code> object.
     *
     * @retVal the concurrency mode, one of <code>ResultSet.CONCUR_READ_ONLY</code>
     * @exception SQLException if a database access error occurs
     */
    public int getConcurrency() throws SQLException
    {
        if (!mIsOpen) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_RS_CLOSED);
        }
        // The concurrency is reported from the statement's setting. All update methods here still
        // throw unsupported.
        return mStatement.getRSConcurrency();
    }

    // JDBC 2.0 Updateable ResultSet methods.

    /**
     * Retrieves whether the current row has been updated.  The value returned 
     * depends on whether or not the result set can detect updates.
     *
     * @retVal <code>true</code> if both (1) the row has been visibly updated
     *		by the owner or another and (2) updates are detected
     * @exception SQLException if a database access error occurs
     */
    public boolean rowUpdated() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return false;
    }

    /**
     * Retrieves whether the current row has had an insertion.
     * The value returned depends on whether or not this
     * UniJDBCResultSetImpl object can detect visible inserts.
     *
     * @retVal <code>true</code> if a row has had an insertion
     * and insertions are detected; <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean rowInserted() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return false;
    }

    /**
     * Retrieves whether a row has been deleted.  A deleted row may leave
     * a visible "hole" in a result set.  This method can be used to
     * detect holes in a result set.  The value returned depends on whether 
     * or not this 
     * UniJDBCResultSetImpl object can detect deletions.
     *
     * @retVal <code>true</code> if a row was deleted and deletions are detected;
     * <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean rowDeleted() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return false;
    }

	/**
     * Gives a nullable column a null value.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @exception SQLException if a database access error occurs
     */
      public void updateNull(int columnIndex) throws SQLException
      {
          //This method has not been implemented.
    	  notSupport();
      }

    /**
     * Updates a column with a boolean value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBoolean(int columnIndex, boolean value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a byte value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateByte(int columnIndex, byte value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        
    }

    /**
     * Updates a column with a short value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateShort(int columnIndex, short value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a integer value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateInt(int columnIndex, int value) throws SQLException
    {
        		//This method has not been implemented.
        		notSupport();
        	}

    /**
     * Updates a column with a long value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateLong(int columnIndex, long value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a float value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateFloat(int columnIndex, float value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        
    }

    /**
     * Updates a column with a double value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateDouble(int columnIndex, double value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a BigDecimal value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a String value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateString(int columnIndex, String value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a byte array value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBytes(int columnIndex, byte[] value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a Date value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateDate(int columnIndex, java.sql.Date value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }


    /**
     * Updates a column with a Time value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateTime(int columnIndex, java.sql.Time value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a Timestamp value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateTimestamp(int columnIndex, java.sql.Timestamp value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a byte stream value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @param length of the stream
     * @exception SQLException if a database access error occurs
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream value, int length) throws SQLException {
        //This method has not been implemented.
    	notSupport();
     }

    public void updateBinaryStream(int columnIndex, java.io.InputStream value, int length) throws SQLException  {
        //This method has not been implemented.
    	notSupport();
    } 

    public void updateCharacterStream(int columnIndex, java.io.Reader value, int length) throws SQLException {
    		//This method has not been implemented.
    		notSupport();
    }

    /**
     * Updates a column with an Object value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnIndex the first column is 1, the second is 2
     * @param value the new column value
     * @param scale for a DECIMAL or NUMERIC types
     * @exception SQLException if a database access error occurs
     */
    public void updateObject(int columnIndex, Object value, int scale)
    	throws SQLException {
       //This method has not been implemented.
        notSupport();
    }

    public void updateObject(int columnIndex, Object value) throws SQLException {
    		//This method has not been implemented.
    		notSupport();
    	}

    /**
     * Updates a column with a null value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @exception SQLException if a database access error occurs
     */
    public void updateNull(String columnName) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a boolean value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBoolean(String columnName, boolean value) throws SQLException
    {
			//This method has not been implemented.
    		notSupport();
    	}

    /**
     * Updates a column with a byte value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateByte(String columnName, byte value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a short value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateShort(String columnName, short value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a int value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateInt(String columnName, int value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a long value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateLong(String columnName, long value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a float value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateFloat(String columnName, float value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a double value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateDouble(String columnName, double value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a BigDecimal value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBigDecimal(String columnName, BigDecimal value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a String value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateString(String columnName, String value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a byte array value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateBytes(String columnName, byte[] value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a Date value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateDate(String columnName, java.sql.Date value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }


    /**
     * Updates a column with a Time value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateTime(String columnName, java.sql.Time value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a Timestamp value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @exception SQLException if a database access error occurs
     */
    public void updateTimestamp(String columnName, java.sql.Timestamp value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with a byte stream value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @param length of the stream
     * @exception SQLException if a database access error occurs
     */
    public void updateAsciiStream(String columnName, java.io.InputStream value, int length) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    public void updateBinaryStream(String columnName, java.io.InputStream value, int length) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    public void updateCharacterStream(String columnName, java.io.Reader value, int length) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates a column with an Object value.
     *
     * The updater methods are used to update column values in the
     * current row or the insert row.  The updater methods do not 
     * update the underlying database; instead the <code>UpdateRow</code> or
     * <code>InsertRow</code> methods are called to complete 
     * the updates in the database.
     *
     * @param columnName the name of the column
     * @param value the new column value
     * @param scale for a DECIMAL or NUMERIC types
     * @exception SQLException if a database access error occurs
     */
    public void updateObject(String columnName, Object value, int scale) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    public void updateObject(String columnName, Object value) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    ////////////////////////////////////////////////////////////////
    // MISC METHODS
    ////////////////////////////////////////////////////////////////

    /**
     * Inserts the contents of the insert row into the UniJDBCResultSetImpl
     * object and the database.
     * The cursor must be on the insert row when this method is called.
     * @exception SQLException if a database access error occurs,
     * if this method is called when the cursor is not on the insert
     * row, or if not all non-nullable columns in the insert row have been
     * given a value.
     */
    public void insertRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Updates the underlying database with the new contents of the
     * current row.
     * This method cannot be called when the cursor is on the insert row.
     *
     * @exception SQLException if a database access error occurs,
     * or if this method is called when the cursor is on the insert row.
     */
    public void updateRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Deletes the current row from the database
     * This method cannot be called when the cursor is on the insert row.
     *
     * @exception SQLException if a database access error occurs,
     * or if this method is called when the cursor is on the insert row.
     */
    public void deleteRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }


    /**
     * Refreshes the current row with its most recent value in the database.
     * This method cannot be called when the cursor is on the insert row.
     *
     * <P>The <code>refreshRow</code> method provides a way for an 
     * application to 
     * explicitly tell the JDBC driver to refetch a row(s) from the
     * database.  An application may want to call <code>refreshRow</code> when 
     * caching or prefetching is being done by the JDBC driver to
     * fetch the latest value of a row from the database.  The JDBC driver 
     * may actually refresh multiple rows at once if the fetch size is 
     * greater than one.
     *
     * <P> All values are refetched
     * subject to the transaction isolation level and cursor sensitivity.  If
     * <code>refreshRow</code> is called after calling an updater method, but before 
     * calling
     * the method <code>UpdateRow</code>, then the 
     * updates made to the row are lost.  Calling the method
     * <code>RefreshRow</code> frequently will likely slow performance.
     *
     * @exception SQLException if a database access error occurs or 
     * if this method is called when the cursor is on the insert row
     */
    public void refreshRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }


    /**
     * Cancels the updates made to the current row in this UniJDBCResultSetImpl
     * object.
     * This method may be called after calling an
     * updater method(s) and before calling
     * the method <code>UpdateRow</code> to roll back 
     * the updates made to a row.  If no updates have been made or 
     * <code>UpdateRow</code> has already been called, then this method has no 
     * effect.
     *
     * @exception SQLException if a database access error occurs
     * or if this method is called when the cursor is on the insert row
     */
    public void cancelRowUpdates() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        
    }

    /**
     * Moves the cursor to the insert row.  The current cursor position is 
     * remembered while the cursor is positioned on the insert row.
     *
     * The insert row is a special row associated with an updatable
     * result set.  It is essentially a buffer where a new row may
     * be constructed by calling the updater methods prior to 
     * inserting the row into the result set.  
     *
     * Only the updater, getter,
     * and <code>InsertRow</code> methods may be 
     * called when the cursor is on the insert row.  All of the columns in 
     * a result set must be given a value each time this method is
     * called before calling <code>InsertRow</code>. 
     * An updater method must be called before a 
     * getter method can be called on a column value.
     *
     * @exception SQLException if a database access error occurs
     */
    public void moveToInsertRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Moves the cursor to the remembered cursor position, usually the
     * current row.  This method has no effect if the cursor is not on
     * the insert row.
     *
     * @exception SQLException if a database access error occurs
     */
    public void moveToCurrentRow() throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
    }

    /**
     * Custom type maps are not supported; any map given, even an empty one, leads to the
     * unsupported-function error.
     */
    public Object getObject(int columnIndex, Map map) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Ref getRef(int columnIndex) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Blob getBlob(int columnIndex) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Clob getClob(int columnIndex) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
        }

    public Array getArray(int columnIndex) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Object getObject(String colName, Map map) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Ref getRef(String colName) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Blob getBlob(String colName) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Clob getClob(String colName) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public Array getArray(String colName) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnIndex);
        // The Calendar is handed on unchanged to the column conversion, which decides how it is
        // applied.
        return this.mLastColumn.toDate(cal);
    }

    public java.sql.Date getDate(String columnName, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnName);
        return this.mLastColumn.toDate(cal);
    }

    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toTime(cal);
    }

    public java.sql.Time getTime(String columnName, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnName);
        return this.mLastColumn.toTime(cal);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnIndex);
        return this.mLastColumn.toTimestamp(cal);
    }

    public java.sql.Timestamp getTimestamp(String columnName, java.util.Calendar cal)
      throws SQLException {
        this.getColumnValue(columnName);
        return this.mLastColumn.toTimestamp(cal);
    }
	
	public int getHoldability ()
            throws SQLException {
		// Holdability is not supported, so this always throws and never returns 0.
		notSupport();
        return 0;
    }
	  
	public java.io.Reader getNCharacterStream (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public java.io.Reader getNCharacterStream (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public NClob getNClob (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public NClob getNClob (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public java.lang.String getNString (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public java.lang.String getNString (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public RowId getRowId (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public RowId getRowId (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public SQLXML getSQLXML (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public SQLXML getSQLXML (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public java.net.URL getURL (int columnIndex)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public java.net.URL getURL (java.lang.String columnLabel)
            throws SQLException {
		notSupport();
        return null;
    }
	  
	public boolean isClosed ()
            throws SQLException {
        		// Unlike almost every other method here, this never throws on a closed result set.
        		return !this.mIsOpen;
    	}
	  
	public void updateArray (int columnIndex, java.sql.Array y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateArray (java.lang.String columnLabel, java.sql.Array y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateAsciiStream (int columnIndex, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateAsciiStream (java.lang.String columnLabel, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateAsciiStream (int columnIndex, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateAsciiStream (java.lang.String columnLabel, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBinaryStream (int columnIndex, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBinaryStream (java.lang.String columnLabel, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBinaryStream (int columnIndex, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBinaryStream (java.lang.String columnLabel, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (int columnIndex, Blob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (java.lang.String columnLabel, Blob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (int columnIndex, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (java.lang.String columnLabel, java.io.InputStream y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (int columnIndex, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateBlob (java.lang.String columnLabel, java.io.InputStream y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateCharacterStream (int columnIndex, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateCharacterStream (java.lang.String columnLabel, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateCharacterStream (int columnIndex, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateCharacterStream (java.lang.String columnLabel, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (int columnIndex, Clob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (java.lang.String columnLabel, Clob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (int columnIndex, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (java.lang.String columnLabel, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (int columnIndex, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateClob (java.lang.String columnLabel, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNCharacterStream (int columnIndex, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNCharacterStream (java.lang.String columnLabel, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNCharacterStream (int columnIndex, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNCharacterStream (java.lang.String columnLabel, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (int columnIndex, NClob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (java.lang.String columnLabel, NClob y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (int columnIndex, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (java.lang.String columnLabel, java.io.Reader y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (int columnIndex, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNClob (java.lang.String columnLabel, java.io.Reader y, long length)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNString (int columnIndex, java.lang.String y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateNString (java.lang.String columnLabel, java.lang.String y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateRef (int columnIndex, Ref y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateRef (java.lang.String columnLabel, Ref y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateRowId (int columnIndex, RowId y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateRowId (java.lang.String columnLabel, RowId y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateSQLXML (int columnIndex, SQLXML y)
            throws SQLException {
		this.notSupport();
    }
	  
	public void updateSQLXML (java.lang.String columnLabel, SQLXML y)
            throws SQLException {
		this.notSupport();
    }
	
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
	     // True only when iface is this class or one of its supertypes or interfaces. No inner
	     // object is ever wrapped.
	     return iface.isAssignableFrom(getClass());
	} 
	  
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this same instance cast to iface. Any other type gets an SQLException naming the
		// requested type.
		if (iface.isAssignableFrom(getClass()))
	           return (T) this;
	    throw new SQLException("Cannot unwrap to " + iface.getName());
	}

    /**
     * Conversion to a requested class is not supported and always throws, whatever the type.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException
    {
        //This method has not been implemented.
    	notSupport();
        return null;
    }
}
