/*
 * Answers JDBC result-set metadata questions by finding a column description in the Vector it was
 * given, then reading that description's fields or mapping its SQL type. Every per-column method
 * goes through getColumnInfo(int), which turns the 1-based JDBC index into a 0-based Vector
 * position and throws the message factory's invalid-index exception outside 1..size. Methods whose
 * answer is fixed still make that call, so a bad index fails the same way everywhere. The
 * connection is kept for its message factory and for isUniverse(), which decides the Java class
 * reported for integer and decimal columns. The Vector is stored by reference, so later changes to
 * it show through.
 */
package com.rs.u2.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Implementation of the ResultSetMetaData interface over the column
 * descriptions (UniJDBCColumnDesc) of a result.
 */
public class UniJDBCResultSetMetaDataImpl implements UniJDBCResultSetMetaData
{
	private UniJDBCConnection mConnection;
	private UniJDBCMsgFactory mMsgFactory;
	/**
	 * Column descriptions in result order: element i describes JDBC column i + 1.
	 */
	private Vector mColumns;

	/**
	 * The connection must be non-null, because its message factory is fetched at once.
	 */
	public UniJDBCResultSetMetaDataImpl(UniJDBCConnection connection, Vector columns)
	{
		mConnection = connection;
		mMsgFactory = connection.getMsgFactory();
		mColumns = columns;
	}

	public UniJDBCColumnDesc getColumnInfo(int columnIndex) throws SQLException
	{
		// Example: with 3 columns, index 3 reads element 2, while 0 or 4 throws with the index as
		// the message argument.
		if (columnIndex < 1 || columnIndex > mColumns.size())
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_INVALID_COL_INDEX, new Object[] { new Integer(columnIndex) });
		return (UniJDBCColumnDesc) mColumns.elementAt(columnIndex - 1);
	}

	public UniJDBCColumnDesc getColumnInfo(String columnName) throws SQLException
	{
		return getColumnInfo(getColumnIndex(columnName));
	}

	/**
	 * Linear search where the first match wins if two names are equal ignoring case. It returns
	 * the 1-based index that getColumnInfo(int) expects, and a null name matches nothing and ends
	 * in the invalid-name exception.
	 */
	public int getColumnIndex(String columnName) throws SQLException
	{
		for (int i = 0; i < mColumns.size(); i++)
		{
			UniJDBCColumnDesc desc = (UniJDBCColumnDesc) mColumns.elementAt(i);
			if (desc.name.equalsIgnoreCase(columnName))
				return i + 1;
		}
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_INVALID_COL_NAME, new Object[] { columnName });
	}

	public int getColumnCount() throws SQLException
	{
		return mColumns.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		return getColumnInfo(column).autoInc != 0;
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		// Uses the mapped type, so only the three character types count and the driver's local
		// date and time codes never do.
		int type = getColumnType(column);
		return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
	}

	public boolean isSearchable(int column) throws SQLException
	{
		return getColumnInfo(column).searchable != 0;
	}

	public boolean isCurrency(int column) throws SQLException
	{
		return false;
	}

	public int isNullable(int column) throws SQLException
	{
		// Passes the stored code through unchanged, with no translation into ResultSetMetaData's
		// nullability constants.
		return getColumnInfo(column).nullable;
	}

	public boolean isSigned(int column) throws SQLException
	{
		// Switches on the mapped type, so DATE, TIME, BIGINT, TINYINT and every character type
		// fall to the default and report unsigned.
		switch (getColumnType(column))
		{
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return true;
		default:
			return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getColumnInfo(column).displaySize;
	}

	public String getColumnLabel(int column) throws SQLException
	{
		return getColumnInfo(column).label;
	}

	public String getColumnName(int column) throws SQLException
	{
		return getColumnInfo(column).name;
	}

	public String getSchemaName(int column) throws SQLException
	{
		// The lookup only validates the index; the schema name is the empty string for every valid
		// column.
		getColumnInfo(column);
		return "";
	}

	public int getPrecision(int column) throws SQLException
	{
		return getColumnInfo(column).precision;
	}

	public int getScale(int column) throws SQLException
	{
		return getColumnInfo(column).scale;
	}

	public String getTableName(int column) throws SQLException
	{
		return getColumnInfo(column).table;
	}

	public String getCatalogName(int column) throws SQLException
	{
		getColumnInfo(column);
		return "";
	}

	public int getColumnType(int column) throws SQLException
	{
		// Only the driver's two local codes are translated to java.sql.Types DATE and TIME; every
		// other code passes through. isSigned, isCaseSensitive, getColumnTypeName and
		// getColumnClassName all rely on this mapping.
		int type = getColumnInfo(column).sqlType;
		if (type == UniJDBCTokens.SQL_DATE)		// local date type
			return Types.DATE;
		if (type == UniJDBCTokens.SQL_TIME)		// local time type
			return Types.TIME;
		return type;
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		switch (getColumnType(column))
		{
		case Types.CHAR:		return "CHAR";
		case Types.INTEGER:		return "INTEGER";
		case Types.SMALLINT:	return "SMALLINT";
		case Types.DECIMAL:		return "DECIMAL";
		case Types.NUMERIC:		return "NUMERIC";
		case Types.FLOAT:		return "FLOAT";
		case Types.REAL:		return "REAL";
		case Types.DOUBLE:		return "DOUBLE";
		case Types.DATE:		return "DATE";
		case Types.TIME:		return "TIME";
		// Anything not listed, including VARCHAR, LONGVARCHAR and unknown codes, is named VARCHAR.
		default:				return "VARCHAR";
		}
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		// isReadOnly and isWritable are exact opposites: an updatable value of 0 means read-only,
		// and any other value means writable.
		return getColumnInfo(column).updatable == 0;
	}

	public boolean isWritable(int column) throws SQLException
	{
		return getColumnInfo(column).updatable != 0;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		// Validates the index, then reports false for every column.
		getColumnInfo(column);
		return false;
	}

	public String getColumnClassName(int column) throws SQLException
	{
		switch (getColumnType(column))
		{
		case Types.INTEGER:
		case Types.SMALLINT:
			// Example: an INTEGER column reports java.lang.Integer when isUniverse() is true and
			// java.lang.Double otherwise. DECIMAL switches between BigDecimal and Double in the
			// same way, while the float types are Double for both.
			return mConnection.isUniverse() ? "java.lang.Integer" : "java.lang.Double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return mConnection.isUniverse() ? "java.math.BigDecimal" : "java.lang.Double";
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		default:
			return "java.lang.String";
		}
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// True for this class, its superclasses and each interface it implements,
		// ResultSetMetaData among them.
		return iface.isAssignableFrom(getClass());
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Returns this very object. Any other target raises a plain SQLException built here, not
		// one from the message factory.
		if (iface.isAssignableFrom(getClass()))
			return (T) this;
		throw new SQLException("Cannot unwrap to " + iface.getName());
	}
}
