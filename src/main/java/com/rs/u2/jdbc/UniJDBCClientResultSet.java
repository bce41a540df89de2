/*
 * Holds result rows in memory as arrays of UniJDBCObject, one slot per column in the supplied
 * metadata. The producer appends rows with createRow and fills them in; the consumer walks forward
 * with next. getColumnValue puts the chosen cell into mLastColumn for the parent's getters.
 */
package com.rs.u2.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class UniJDBCClientResultSet extends UniJDBCResultSetImpl {
    private UniJDBCResultSetMetaData mRsMetaData;
    private Vector mRows;
    private int mColumnCount;
    private int mCurrentIndex;
    private UniJDBCObject[] mCurrentRow;

    public UniJDBCClientResultSet(UniJDBCConnection conn, UniJDBCResultSetMetaData rsmd) throws SQLException {
        super(conn);
        mRsMetaData = rsmd;
        mRows = new Vector();
        mColumnCount = mRsMetaData.getColumnCount();
        // -1 places the cursor before the first row, so the first next() reads index 0.
        mCurrentIndex = -1;
        mCurrentRow = null;
    }

    /**
     * The row is added to the list before it is filled; its slots stay null until the caller
     * writes them, and next() can already return it.
     */
    public UniJDBCObject[] createRow() {
        UniJDBCObject[] newRow = new UniJDBCObject[mColumnCount];
        mRows.addElement(newRow);
        return newRow;
    }

    /**
     * Rewinds to before the first row without dropping any stored rows, so the same rows can be
     * read again.
     */
    public void reset() {
        super.reset();
        mCurrentRow = null;
        mCurrentIndex = -1;
    }

    public boolean next() throws SQLException {
        // With 2 rows: from -1 and 0 the cursor advances; at 1, index 2 >= 2, so it returns false
        // and clears mCurrentRow, which makes later column reads fail with SS_NO_MORE_ROWS.
        if ((mCurrentIndex + 1) >= mRows.size()) {
            mCurrentRow = null;
            return false;
        }

        mCurrentIndex++;
        mCurrentRow = (UniJDBCObject []) mRows.elementAt(mCurrentIndex);
        return true;
    }

    protected void getColumnValue(int index) throws SQLException {
        if (mCurrentRow == null) {
            /* the cursor is before first or past last */
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NO_MORE_ROWS);
        }

        if ((index < 1) || (index > mColumnCount)) {
            /* invalid column number */
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_OUT_RANGE);
        }
        // Column numbers are 1-based; column 1 reads slot 0.
        mLastColumn = mCurrentRow[index-1];
    }

    protected void getColumnValue(String columnName) throws SQLException {
        // The index from the metadata goes through the same bounds check as a numeric column, so
        // an index outside 1..column count raises SS_OUT_RANGE.
        int index = mRsMetaData.getColumnIndex(columnName);
        getColumnValue(index);
    }

    public int findColumn(String columnName) throws SQLException {
        return mRsMetaData.getColumnIndex(columnName);
    }
    
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
    	return mRsMetaData;
    }
}
