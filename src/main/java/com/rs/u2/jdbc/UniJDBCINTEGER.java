/*
 * Holds one SQL INTEGER as an int plus the null flag inherited from UniJDBCObject, and converts it
 * to and from the database's string bytes and Java types. fromDatabase and the from* setters set
 * the value and the flag. toDatabase, toString, toDecimal and toObject turn a null into the
 * connection's null value or into null, while the primitive getters return the raw int.
 */
package com.rs.u2.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public class UniJDBCINTEGER extends UniJDBCObject
	{

	private int mValue;

	public UniJDBCINTEGER(UniJDBCConnection connection)
		{

		initialize(connection, Types.INTEGER);
		mValue = 0;
		}

	public UniJDBCINTEGER(UniJDBCConnection connection, int number)
		{

		initialize(connection, Types.INTEGER);
		mValue = number;
		unnullify();
		}

	/**
	 * Strips trailing zeros after a decimal point, then a bare point, so "1234.5670" gives
	 * "1234.567" and "12.000" gives "12"; strings without a point, such as "1200", are returned
	 * unchanged.
	 */
	private static String removeTrailZero(String numStr)
		{
		// 012345
		// 1234.5670
		if (numStr.lastIndexOf('.') < 0)
			{
			return numStr;
			}
		int lastIdx = numStr.length() - 1;
		while (numStr.charAt(lastIdx) == '0')
			{
			lastIdx--;
			}
		if (numStr.charAt(lastIdx) == '.')
			{
			lastIdx--;
			}
		return numStr.substring(0, lastIdx + 1);
		}

	public void fromDatabase(byte[] value)
		{
		// The do-while(false) lets each failure break out to the shared null path below.
		do
			{
			if (mConnection.isNullValue(value))
				{
				break;
				}
			String numStr = mConnection.decodeBytes(value);
			if (numStr == null)
				{
				break;
				}
			try
				{
				// For non-UniVerse servers, trailing zeros are trimmed first, so "42.00" parses as
				// 42, while "42.50" becomes "42.5", fails parseInt and leaves the value null.
				if (mConnection.isUniverse() == false)
					{
					numStr = removeTrailZero(numStr);
					}
				mValue = Integer.parseInt(numStr);
				unnullify();
				return;
				}
			catch (NumberFormatException e)
				{
				/* ignore */
				/* will take the null path below */
				}
			}
		while (false);
		mValue = 0;
		nullify();
		return;
		}

	public byte[] toDatabase()
		{

		if (isNull())
			return mConnection.getNullDatabaseValue();
		else
			return mConnection.encodeString(new Integer(mValue).toString());
		}

	public String toString()
		{

		if (isNull())
			return mConnection.getNullDisplay();
		else
			return new Integer(mValue).toString();
		}

	/**
	 * The primitive getters ignore the null flag; each nullify path in this class also sets mValue
	 * to 0, so a null set here reads as 0.
	 */
	public int toInt() throws SQLException
		{

		return mValue;
		}

	public boolean toBoolean() throws SQLException
		{

		return mValue != 0;
		}

	public float toFloat() throws SQLException
		{

		return (float)mValue;
		}

	public short toShort() throws SQLException
		{

		return (short)mValue;
		}

	public long toLong() throws SQLException
		{

		return (long)mValue;
		}

	public double toDouble() throws SQLException
		{

		return (double)mValue;
		}

	public BigDecimal toDecimal()
		{

		if (isNull())
			return null;
		else
			return new BigDecimal((double)mValue);
		}

	public BigDecimal toDecimal(int scale)
		{

		if (isNull())
			return null;
		else
			{
			// Going through double is exact for every int. With a negative scale, half-up rounding
			// applies, so 1250 at scale -2 gives 1.3E+3.
			BigDecimal bigdec = new BigDecimal((double)mValue);
			bigdec = bigdec.setScale(scale, BigDecimal.ROUND_HALF_UP);
			return bigdec;
			}
		}

	public Object toObject()
		{
		if (isNull())
			{
			return null;
			}
		else
			{
			return new Integer(mValue);
			}
		}

	public void fromInt(int number) throws SQLException
		{

		mValue = number;
		unnullify();
		}

	public void fromInt(Integer number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else  		// set as normal object
			{
			mValue = number.intValue();
			unnullify();
			}
		}

	public void fromString(String number) throws SQLException
		{

		if (number == null)		//set as null
			{
			mValue = 0;
			nullify();
			}
		else
			{
			try
				{
				// parseInt accepts no spaces or fraction, so " 12" or "12.5" raise the conversion
				// error instead of setting null.
				mValue = Integer.parseInt(number);
				}
			catch (NumberFormatException e)
				{
				throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_INTEGER);
				}
			unnullify();
			}
		}

	public void fromDecimal(BigDecimal objectBigDecimal) throws SQLException
		{

		if (objectBigDecimal == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else
			{
			// BigDecimal.intValue drops the fraction and, for values outside int range, keeps only
			// the low 32 bits.
			mValue = objectBigDecimal.intValue();
			unnullify();
			}
		}

	public void fromDecimal(BigDecimal objectBigDecimal, int scale) throws SQLException
		{

		if (objectBigDecimal == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else
			{
			mValue = objectBigDecimal.intValue();
			unnullify();
			}
		}

	public void fromByte(byte number) throws SQLException
		{

		// Widening sign-extends, so byte -1 stays -1.
		mValue = (int)number;
		unnullify();
		}

	public void fromByte(Byte number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else // set as normal object
			{
			mValue = number.byteValue();
			unnullify();
			}
		}

	public void fromBoolean(boolean bool) throws SQLException
		{

		// true is stored as 1 and false as 0; toBoolean reads any nonzero value as true.
		if (bool == false)
			mValue = 0;
		else
			mValue = 1;
		unnullify();
		}

	public void fromBoolean(Boolean bool) throws SQLException
		{

		if (bool == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else // set as normal object
			{
			if (bool.booleanValue() == false)
				mValue = 0;
			else
				mValue = 1;
			unnullify();
			}
		}

	public void fromFloat(float number) throws SQLException
		{
		// The cast truncates toward zero, turns NaN into 0 and clamps values beyond int range to
		// Integer.MIN_VALUE or Integer.MAX_VALUE, so 3.9f gives 3.
		mValue = (int)number;
		unnullify();
		}

	public void fromFloat(Float number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else	//set as normal
			{
			mValue = number.intValue();
			unnullify();
			}
		}

	public void fromLong(long number) throws SQLException
		{

		// The narrowing cast keeps the low 32 bits, so 4294967297L gives 1.
		mValue = (int)number;
		unnullify();
		}

	public void fromLong(Long number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else  		// set as normal object
			{
			mValue = (int)number.longValue();
			unnullify();
			}
		}

	public void fromShort(short number) throws SQLException
		{

		mValue = (int)number;
		unnullify();
		}

	public void fromShort(Short number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else  		// set as normal object
			{
			mValue = number.shortValue();
			unnullify();
			}
		}

	public void fromDouble(double number) throws SQLException
		{

		mValue = (int)number;
		unnullify();
		}

	public void fromShort(Double number) throws SQLException
		{

		if (number == null)		// set as null
			{
			mValue = 0;
			nullify();
			}
		else  		// set as normal object
			{
			// Double.intValue uses the same truncating, clamping conversion as fromDouble.
			mValue = number.intValue();
			unnullify();
			}
		}

	}
