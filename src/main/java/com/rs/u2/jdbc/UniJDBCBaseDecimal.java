package com.rs.u2.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * This class represents the base JDBC object for any decimal value.
 */
public class UniJDBCBaseDecimal extends UniJDBCObject
{
	/**
	 * Every setter pairs a null mValue with nullify() and a non-null mValue with unnullify(). The
	 * readers check isNull() before touching mValue, so the two must stay in step.
	 */
	protected BigDecimal mValue;
	// constructor - sets mValue to null
	public UniJDBCBaseDecimal( UniJDBCConnection connection, int fundamentalType )
	{
		initialize( connection, fundamentalType );
		mValue = null;
	}
	// constructor - sets mValue to a copy of the passed in value;
	public UniJDBCBaseDecimal( UniJDBCConnection connection, int fundamentalType, BigDecimal value )
	{
		initialize( connection, fundamentalType );
		if ( value != null )
		{
			mValue = cloneBigDecimal( value );
			unnullify();
		}
		else
		{
			mValue = null;
			nullify();
		}
	}
	// utility methods for setting JDBC object data
	// fromDatabase - this method converts data from the server into its internal value
	public void fromDatabase( byte [] buffer )
	{
		// A server value that is null, cannot be decoded or is not a valid number is stored as SQL
		// null rather than raising an error.
		if ( ! mConnection.isNullValue( buffer ) )
		{
			String value = mConnection.decodeBytes( buffer );
			if ( value != null )
			{
				try
				{
					mValue = new BigDecimal( value );
					unnullify();
					return;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		mValue  = null;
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
			// Uses toString, not toPlainString, so a value parsed from "1E3" is sent as 1E+3.
			return mConnection.encodeString( mValue.toString() );
		}
	}
	// toString - its primary function is for display, the toDatabase is for serialization
	public String toString()
	{
		if ( isNull() )
			return mConnection.getNullDisplay();
		else
		{
			return mValue.toString();
		}
	}
	// data conversion methods
	public int toInt() throws SQLException
	{
		// intValue drops the fraction and keeps only the low 32 bits, so 12.9 gives 12.
		if ( isNull() )
			return 0;
		else
			return mValue.intValue();
	}
	/**
	 * The value is truncated to an int first, so 0.5 gives false.
	 */
	public boolean toBoolean() throws SQLException
	{
		if ( isNull() )
			return false;
		else
			return ( mValue.intValue() != 0 );
	}
	public float toFloat() throws SQLException
	{
		if ( isNull() )
			return (float)0;
		else
			return mValue.floatValue();
	}
	/**
	 * Narrows through int, so 70000 becomes 4464.
	 */
	public short toShort() throws SQLException
	{
		if ( isNull() )
			return (short)0;
		else
			return (short)mValue.intValue();
	}
	public long toLong() throws SQLException
	{
		if ( isNull() )
			return (long)0;
		else
			return mValue.longValue();
	}
	public double toDouble() throws SQLException
	{
		if ( isNull() )
			return (double)0;
		else
			return mValue.doubleValue();
	}
	public BigDecimal toDecimal()
	{
		if ( isNull() )
			return null;
		else
			return cloneBigDecimal( mValue );
	}
	/**
	 * Rounds half up at the given scale: 2.345 at scale 2 gives 2.35.
	 */
	public BigDecimal toDecimal(int scale)
	{
		if ( isNull() )
			return null;
		else
		{
			BigDecimal nwReturn;

			nwReturn = cloneBigDecimal( mValue );
			nwReturn = nwReturn.setScale( scale, BigDecimal.ROUND_HALF_UP );
			return nwReturn;
		}
	}
	/**
	 * Returns the held instance itself, where toDecimal goes through cloneBigDecimal.
	 */
	public Object toObject()
	{
		if ( isNull() )
			return null;
		else
			return mValue;
	}
	// fromType methods - default behavior for primitive types is to not set null value
	public void fromInt( int value ) throws SQLException
	{
		// Every int is exact as a double, so 5 becomes 5 with scale 0.
		mValue = new BigDecimal( (double)value );
		unnullify();
	}
	// fromInt(Integer) - special exception to the case above where it does allow for
	// null to be passed in, this is one of the key cases for the fromType methods
	public void fromInt( Integer value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = new BigDecimal( (double)value.intValue() );
			unnullify();
		}
	}
	// fromString throws if attempting to write a non-numeric string value
	// into a numeric object
	public void fromString( String value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			// mValue is replaced only when parsing succeeds, so a failed call keeps the old value
			// and null state.
			try
			{
				mValue = new BigDecimal( value );
			}
			catch (NumberFormatException ne)
			{
				throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_FLOAT );
			}
			unnullify();
		}
	}
	// fromDecimal - the default behavior for this method is it is a copy, with
	// clone check
	public void fromDecimal( BigDecimal value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = cloneBigDecimal( value );
			unnullify();
		}
	}
	// fromDecimal with scale
	public void fromDecimal( BigDecimal value, int scale ) throws SQLException
	{
		if ( value == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = cloneBigDecimal( value );
			// Same rounding as toDecimal(int): 1.005 at scale 2 is stored as 1.01.
			mValue = mValue.setScale( scale, BigDecimal.ROUND_HALF_UP );
			unnullify();
		}
	}
	public void fromByte( byte toSet ) throws SQLException
	{
		mValue = new BigDecimal( (double)toSet );
		unnullify();
	}
	// fromByte(Byte) - special case for null allowed
	public void fromByte( Byte toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = new BigDecimal( (double)toSet.byteValue() );
			unnullify();
		}
	}
	public void fromBoolean( boolean toSet ) throws SQLException
	{
		if ( toSet == false )
			mValue = new BigDecimal( (double)0 );
		else
			mValue = new BigDecimal( (double)1 );
		unnullify();
	}
	// fromBoolean(Boolean) - special case for null allowed
	public void fromBoolean( Boolean toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			if ( toSet.booleanValue() == false )
				mValue = new BigDecimal( (double)0 );
			else
				mValue = new BigDecimal( (double)1 );
			unnullify();
		}
	}
	public void fromFloat( float toSet ) throws SQLException
	{
		// Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1 and not
		// its widened binary value.
		mValue = new BigDecimal( Float.toString( toSet ) );
		unnullify();
	}
	// fromFloat(Float) - special case for null allowed
	public void fromFloat( Float toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = new BigDecimal( toSet.toString() );
			unnullify();
		}
	}
	public void fromLong( long toSet ) throws SQLException
	{
		mValue = new BigDecimal( (double)toSet );
		unnullify();
	}
	// fromLong(Long) - special case for null allowed
	public void fromLong( Long toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = new BigDecimal( (double)toSet.longValue() );
			unnullify();
		}
	}
	public void fromShort( short toSet ) throws SQLException
	{
		mValue = new BigDecimal( (double)toSet );
		unnullify();
	}
	// fromShort(Short) - special case for null allowed
	public void fromShort( Short toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = new BigDecimal( (double)toSet.shortValue() );
			unnullify();
		}
	}
	public void fromDouble( double value ) throws SQLException
	{
		// valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than the exact binary
		// expansion.
		mValue = BigDecimal.valueOf( value );
		unnullify();
	}
	// fromDouble(Double) - special case for null allowed
	public void fromDouble( Double toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = null;
			nullify();
		}
		else
		{
			mValue = BigDecimal.valueOf( toSet.doubleValue() );
			unnullify();
		}
	}
}
