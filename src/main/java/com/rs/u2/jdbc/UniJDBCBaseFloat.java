package com.rs.u2.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * This class represents the base JDBC object for any float value.
 */
public class UniJDBCBaseFloat extends UniJDBCObject
{
	/**
	 * SQL null is held as 0, so the primitive conversions below skip the isNull() check and return
	 * 0 or false for null.
	 */
	protected float mValue;
	// constructor - sets mValue to 0
	public UniJDBCBaseFloat( UniJDBCConnection connection, int fundamentalType )
	{
		initialize( connection, fundamentalType );
		mValue = (float)0;
	}
	// constructor - sets mValue to the passed in value;
	public UniJDBCBaseFloat( UniJDBCConnection connection, int fundamentalType, float value )
	{
		initialize( connection, fundamentalType );
		mValue = value;
		unnullify();
	}
	// utility methods for setting JDBC object data
	// fromDatabase - this method converts data from the server into its internal value
	public void fromDatabase( byte [] buffer )
	{
		// A null, undecodable or non-numeric server value becomes SQL null. Text beyond the float
		// range, such as "1e39", parses to Infinity and is kept.
		if ( ! mConnection.isNullValue( buffer ) )
		{
			String value = mConnection.decodeBytes( buffer );
			if ( value != null )
			{
				try
				{
					mValue = Float.parseFloat( value );
					unnullify();
					return;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		mValue  = (float)0;
		nullify();
	}


	// toDatabase - this method converts the internal value to a value that can
	// be sent to the server
	public byte [] toDatabase()
	{
		if ( isNull() )
			return mConnection.getNullDatabaseValue();
		else
		{
			// Float.toString switches to exponent form from 10^7 up, so 1e10f is sent as 1.0E10.
			// The double class sends every digit instead.
			return mConnection.encodeString( new Float( mValue ).toString() );
		}
	}
	// toString - its primary function is for display, the toDatabase is for serialization
	public String toString()
	{
		if ( isNull() )
			return mConnection.getNullDisplay();
		else
		{
			return new Float( mValue ).toString();
		}
	}
	// data conversion methods
	public int toInt() throws SQLException
	{
		return (int)mValue;
	}
	public boolean toBoolean() throws SQLException
	{
		return ( mValue != (float)0 );
	}
	public float toFloat() throws SQLException
	{
		return mValue;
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
		// new BigDecimal(float) widens to double and keeps the exact binary value: 0.1f gives
		// 0.100000001490116119384765625.
		if ( isNull() )
			return null;
		else
			return new BigDecimal( mValue );
	}
	public BigDecimal toDecimal(int scale)
	{
		if ( isNull() )
			return null;
		else
		{
			BigDecimal nwReturn;

			nwReturn = new BigDecimal( mValue );
			nwReturn = nwReturn.setScale( scale, BigDecimal.ROUND_HALF_UP );
			return nwReturn;
		}
	}
	public Object toObject()
	{
		// Returns a Double, not a Float, so 0.1f comes back as 0.10000000149011612.
		if ( isNull() )
			return null;
		else
			return new Double( mValue );
	}
	// fromType methods - default behavior for primitive types is to not set null value
	public void fromInt( int value ) throws SQLException
	{
		// Ints above 2^24 round to the nearest float: 16777217 becomes 16777216.
		mValue = (float)value;
		unnullify();
	}
	// fromInt(Integer) - special exception to the case above where it does allow for
	// null to be passed in, this is one of the key cases for the fromType methods
	public void fromInt( Integer value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = (float)value.intValue();
			unnullify();
		}
	}
	// fromString throws if attempting to write a non-numeric string value
	// into a numeric object
	public void fromString( String value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			try
			{
				// On a parse failure the exception leaves mValue and the null state as they were.
				mValue = Float.parseFloat( value );
			}
			catch (NumberFormatException ne)
			{
				throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_FLOAT );
			}
			unnullify();
		}
	}
	// fromDecimal - converts the value to a float
	public void fromDecimal( BigDecimal value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			// A BigDecimal beyond the float range becomes Infinity.
			mValue = value.floatValue();
			unnullify();
		}
	}
	// fromDecimal with scale - the scale is not used
	public void fromDecimal( BigDecimal value, int scale ) throws SQLException
	{
		if ( value == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = value.floatValue();
			unnullify();
		}
	}
	public void fromByte( byte toSet ) throws SQLException
	{
		mValue = (float)toSet;
		unnullify();
	}
	// fromByte(Byte) - special case for null allowed
	public void fromByte( Byte toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = (float)toSet.byteValue();
			unnullify();
		}
	}
	public void fromBoolean( boolean toSet ) throws SQLException
	{
		if ( toSet == false )
			mValue = 0F;
		else
			mValue = 1F;
		unnullify();
	}
	// fromBoolean(Boolean) - special case for null allowed
	public void fromBoolean( Boolean toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			if ( toSet.booleanValue() == false )
				mValue = 0F;
			else
				mValue = 1F;
			unnullify();
		}
	}
	public void fromFloat( float toSet ) throws SQLException
	{
		mValue = toSet;
		unnullify();
	}
	// fromFloat(Float) - special case for null allowed
	public void fromFloat( Float toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = toSet.floatValue();
			unnullify();
		}
	}
	public void fromLong( long toSet ) throws SQLException
	{
		mValue = (float)toSet;
		unnullify();
	}
	// fromLong(Long) - special case for null allowed
	public void fromLong( Long toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = (float)toSet.longValue();
			unnullify();
		}
	}
	public void fromShort( short toSet ) throws SQLException
	{
		mValue = (float)toSet;
		unnullify();
	}
	// fromShort(Short) - special case for null allowed
	public void fromShort( Short toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = (float)toSet.shortValue();
			unnullify();
		}
	}
	public void fromDouble( double toSet ) throws SQLException
	{
		// Narrowing rounds to the nearest float and gives Infinity beyond about 3.4E38.
		mValue = (float)toSet;
		unnullify();
	}
	// fromDouble(Double) - special case for null allowed
	public void fromDouble( Double toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = (float)0;
			nullify();
		}
		else
		{
			mValue = (float)toSet.doubleValue();
			unnullify();
		}
	}
}
