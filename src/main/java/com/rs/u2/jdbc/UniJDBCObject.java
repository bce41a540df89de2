package com.rs.u2.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base for every driver value holder. Each to/from conversion here throws a cannot-convert
 * SQLException, so a subclass supports a type only by overriding that method. initialize() must
 * run first: mMsgFactory and mConnection stay null until then, so the default conversions and
 * toString() would throw NullPointerException instead.
 */
public abstract class UniJDBCObject {
	// Because some UniDBC data types are mapped to the same
	// JDBC data type, the following variable is used to define
	// a UniJDBC-specific type codes.
	protected int mUniJDBCType;
	
	// mPrecision and mScale are used to carry the optional information needed to be sent to database
	protected int mPrecision;
	protected int mScale;
	
	/**
	 * Starts true, so a new object reads as SQL NULL until unnullify() is called.
	 */
	protected boolean mIsNull = true;
	protected UniJDBCConnection mConnection;
	protected UniJDBCTrace mTrace = null;
	protected UniJDBCMsgFactory mMsgFactory;

	/**
	 * initialize() must be called before this object is used.
	 * 
	 * @param conn		the connection that owns this object
	 * @param dataType	the UniJDBC data type code
	 */
	public void initialize(UniJDBCConnection conn, int dataType)
	{
		mConnection = conn;
		// Only the base state is reset here. Value fields a subclass keeps are left as they were,
		// but isNull() reports null again.
		mIsNull = true;
		mUniJDBCType = dataType;
		mPrecision = 0;
		mScale = 0;
		// conn must not be null; it is dereferenced here and kept for toString().
		mMsgFactory = conn.getMsgFactory();
	}

	/**
	 * fromDatabase() converts the U2 Server format byte array to a Java object value.
	 * 
	 * @param o_value - byte array of data in U2 Server format
	 */
	public abstract void fromDatabase(byte[] o_value);

	/**
	 * toDatabase() converts the Java object to U2 Server format.
	 * @return - byte array of data in U2 Server format
	 */
	public abstract byte[] toDatabase();

	/////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * set the precision.
	 */
	public void setPrecision(int prec)
	{
		// No range check is made. The value is kept as given and reset to 0 by initialize().
		mPrecision = prec;
	}
	
	/**
	 * get the precision.
	 */
	public int getPrecision()
	{
		return mPrecision;
	}
		
	/**
	 * set the scale.
	 */
	public void setScale(int scale)
	{
		mScale = scale;
	}
	
	/**
	 * get the scale.
	 */
	public int getScale()
	{
		return mScale;
	}
	
	/**
	 * See if the object represents a null value.
	 * @return	boolean	true iff the object value is null.
	 */
	public final boolean isNull()
	{
		return mIsNull;
	}

	/**
	 * Set the object to represent a null value.
	 */
	public final void nullify()
	{
		// Changes the flag only; no stored value is touched.
		mIsNull = true;
	}

	/**
	 * Set the object to represents a not null value.
	 */
	public final void unnullify()
	{
		mIsNull = false;
	}

	/**
	 * Get the UniJDBC data type code
	 * 
	 * @return  uni sql data type code
	 */
	int getUniJDBCType()
	{
		return mUniJDBCType;
	}

	/**
	 * Get the UniJDBC data type code
	 * 
	 * @return 	data type code
	 */
	public int getDataType()
	{
		return mUniJDBCType;
	}
	
	/**
	 * Reset the object to a null value.
	 */
	public void clear()
	{
		// Only raises the null flag. Value fields a subclass holds are not cleared unless it
		// overrides clear().
		nullify();
	}
	
	/**
	 * No warnings are kept at this level, so this does nothing unless a subclass keeps some.
	 */
	public void clearWarning()
	{
	}

	/**
	 * Clone a BigDecimal object.
	 * 
	 * @return	a new BigDecimal object with the same value.
	 */	
	public BigDecimal cloneBigDecimal(BigDecimal input)
	{
		// input must not be null. The numeric value is unchanged, and since BigDecimal is
		// immutable, sharing the result with input cannot let either be altered.
		BigDecimal output = input.movePointLeft(0);
		
		return output;
	}

	public String toString()
	{
		// A null value prints the connection's null display text. A non-null one falls back to
		// Object.toString() unless a subclass overrides this.
		if (isNull())
			return mConnection.getNullDisplay();
		else
			return super.toString();
	}

	/**
	 * Get an integer value from the object.
	 *
	 * @return	an integer value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public int toInt() throws SQLException
	{
		// Default for every to-conversion. The Object[] names the requested Java type for the
		// error message.
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, new Object[] { "int" });
	}

	/**
	 * Get a BigDecimal value from the object.
	 *
	 * @return	a BigDecimal value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public BigDecimal toDecimal() throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] {"BigDecimal" });
	}

	/**
	 * Get a BigDecimal value from the object.
	 *
	 * @param scale		the number of digits to the right of the
	 *		decimal point.
	 * @return	a BigDecimal value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public BigDecimal toDecimal(int scale)
		throws SQLException
	{
		// Does not fall back to toDecimal(). A subclass must override this overload separately to
		// accept a scale.
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "BigDecimal" });
	}

	/**
	 * Get a byte value from the object.
	 *
	 * @return	the object's byte representation.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public byte toByte()
		throws SQLException
	{
		try {
			// The cast keeps only the low 8 bits, so out-of-range shorts wrap: 300 becomes 44 and
			// -129 becomes 127. A subclass that supports toShort() gets toByte() with no further
			// code.
			return (byte)toShort();
		} catch (SQLException e) {
			// Any failure from toShort(), including its own unsupported default, is reported as a
			// "byte" conversion error. The original exception is not passed on.
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
				new Object[] { "byte" });
		}
	}
	
	/**
	 * Get a byte array from the object.
	 *
	 * @return	a byte array.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public byte[] toBytes()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "byte array" });
	}
	
	/**
	 * Get a boolean value from the object.
	 *
	 * @return	a boolean value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public boolean toBoolean()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "boolean" });
	}

	/**
	 * Get a date object from the object.
	 *
	 * @return	a date object.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public Date toDate()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Date object" });
	}

	/**
	 * cal is ignored and the call goes to toDate(). Overriding toDate() alone therefore serves
	 * this overload too, with no time zone adjustment.
	 */
	public Date toDate(Calendar cal)
		throws SQLException
	{
		return toDate();
	}

	/**
	 * Get a IEEE float value from the object.
	 *
	 * @return	an IEEE float value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public float toFloat()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "float" });
	}

	/**
	 * Get a long value from the object.
	 *
	 * @return	a long value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public long toLong()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "long" });
	}

	/**
	 * Get a signed short value from the object.
	 *
	 * @return	the short integer value of the object.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public short toShort()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "short" });
	}

	/**
	 * Get a time object from the object.
	 *
	 * @return	a time object.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public Time toTime()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Time object" });
	}

	/**
	 * As with toDate(Calendar), cal is ignored and toTime() decides the result.
	 */
	public Time toTime(Calendar cal)
		throws SQLException
	{
		return toTime();
	}

	/**
	 * Get an IEEE double value from the object.
	 *
	 * @return	an IEEE double value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public double toDouble()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "double" });
		
	}

	/**
	 * Get a timestamp object from the object.
	 *
	 * @return	a timestamp object.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public Timestamp toTimestamp()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Timestamp object" });
	}

	/**
	 * cal is ignored; the result is whatever toTimestamp() returns.
	 */
	public Timestamp toTimestamp(Calendar cal)
		throws SQLException
	{
		return toTimestamp();
	}

	/**
	 * Get a java.lang.Object value from the object.
	 *
	 * @return		a java.lang.Object value.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public Object toObject()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Object" });
	}

	/**
	 * Get an unicode stream from the object.
	 *
	 * @return	an unicode stream.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public java.io.InputStream toUnicodeStream()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Unicode stream" });
	}

	/**
	 * Get an ASCII stream from the object.
	 *
	 * @return	an ASCII stream object.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public java.io.InputStream toAsciiStream()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Ascii stream" });
	}

	/**
	 * Get an binary stream from the object.
	 *
	 * @return	an binary stream.
	 * @exception	SQLException(951020) the conversion is not supported.
	 */
	public java.io.InputStream toBinaryStream()
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_TO, 
			new Object[] { "Binary stream" });
	}

	/**
	 * Set the object value from an integer.
	 *
	 * @param int_value		the integer value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromInt(int int_value)
		throws SQLException
	{
		// From-conversions report SS_CANNOT_CONVERT_FROM instead. The boxed overloads below are
		// separate methods and must be overridden on their own.
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "int" });
	}

	/**
	 * Set the object value from an Integer object.
	 *
	 * @param int_obj		the Integer object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromInt(Integer int_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Integer object" });
	}

	/**
	 * Set the object value from a String.
	 *
	 * @param string_obj	the string value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromString(String string_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "String object" });
	}

	/**
	 * Set the object value from a BigDecimal object.
	 *
	 * @param dec_obj		the decimal object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromDecimal(BigDecimal dec_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "BigDecimal" });
	}

	/**
	 * Set the object value from a BigDecimal object.
	 *
	 * @param dec_obj		the BigDecimal object value to be set.
	 * @param scale		the number of digits to the right of
	 * the decimal point.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromDecimal(BigDecimal dec_obj, int scale)
		throws SQLException
	{
		// Does not fall back to fromDecimal(BigDecimal); each overload must be overridden on its
		// own.
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "BigDecimal" });
	}

	/**
	 * Set the object value from a byte.
	 *
	 * @param byte_value	the byte value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromByte(byte byte_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "byte" });
	}

	/**
	 * Set the object value from a Byte object.
	 *
	 * @param byte_obj	the Byte object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromByte(Byte byte_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Byte object" });
	}

	/**
	 * Set the object value from a byte array.
	 *
	 * @param bits	the byte array
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromBytes(byte[] bits)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "byte array" });
	}

	/**
	 * Set the object value from an boolean.
	 *
	 * @param bit	the boolean value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromBoolean(boolean bit)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "boolean" });
	}

	/**
	 * Set the object value from a boolean object.
	 *
	 * @param bit		the boolean object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromBoolean(Boolean bit)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Boolean object" });
	}

	/**
	 * Set the object value from a date object.
	 *
	 * @param dt_value		a date object to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromDate(Date dt_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Date object" });
	}
	
	/**
	 * Unlike the Calendar overloads on the to side, this does not fall back to fromDate(Date). A
	 * subclass that overrides only fromDate(Date) still rejects a call with a Calendar, so both
	 * overloads need overriding. The same holds for fromTime and fromTimestamp below.
	 */
	public void fromDate(Date dt_value, Calendar cal)
	throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Date object" });
	}

	/**
	 * Set the object value from an IEEE float value.
	 *
	 * @param float_value	the IEEE float value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromFloat(float float_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "float" });
	}

	/**
	 * Set the object value from an IEEE float object.
	 *
	 * @param float_obj	the IEEE float object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromFloat(Float float_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Float object" });
	}

	/**
	 * Set the object value from a long value.
	 *
	 * @param long_value	the long value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromLong(long long_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "long" });
	}

	/**
	 * Set the object value from a long object.
	 *
	 * @param long_obj	the long object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromLong(Long long_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Long object" });
	}

	/**
	 * Set the object value from a signed short value.
	 *
	 * @param short_value		the signed short value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromShort(short short_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "short" });
	}

	/**
	 * Set the object value from a short object.
	 *
	 * @param short_obj		the short object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromShort(Short short_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Short object" });
	}

	/**
	 * Set the object value from a time object.
	 *
	 * @param time_value		the time object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromTime(Time time_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Time object" });
	}

	public void fromTime(Time time_value, Calendar cal)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Time object" });
	}

	/**
	 * Set the object value set by a double value.
	 *
	 * @param double_value	the IEEE double value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromDouble(double double_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "double" });
	}

	/**
	 * Set the object value set by a IEEE 754 object.
	 *
	 * @param double_obj		the IEEE 754 object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromDouble(Double double_obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Double object" });
	}

	/**
	 * Set the object value set by a timestamp object.
	 *
	 * @param ts_value		the timestamp object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromTimestamp(Timestamp ts_value)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Timestamp object" });
	}

	public void fromTimestamp(Timestamp ts_value, Calendar cal)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Timestamp object" });
	}

	/**
	 * Set the object value set by an object.
	 *
	 * @param obj	the object value to be set.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromObject(Object obj)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Object" });
	}

	/**
	 * Set the object value from an unicode stream.
	 *
	 * @param u_stream	an unicode stream.
	 * @param length		the length of the stream in bytes.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromUnicodeStream(java.io.InputStream u_stream,
		int length)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Unicode stream" });
	}

	/**
	 * Set the object value from an ASCII stream.
	 *
	 * @param a_stream	an ASCII stream.
	 * @param length		the length of the stream in bytes.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromAsciiStream(java.io.InputStream a_stream,
		int length)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Ascii stream" });
	}

	/**
	 * Set the object value from an binary stream.
	 *
	 * @param b_stream	an binary stream.
	 * @param length		the length of the stream in bytes.
	 * @exception	SQLException(951021) the conversion is not supported.
	 */
	public void fromBinaryStream(java.io.InputStream b_stream,
		int length)
		throws SQLException
	{
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_CONVERT_FROM, 
			new Object[] { "Binary stream" });
	}
	
}
