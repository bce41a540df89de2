package com.rs.u2.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This class represents the base JDBC object for any double value.
 */
public class UniJDBCBaseDouble extends UniJDBCObject
{
	/**
	 * SQL null is held as 0, so the primitive conversions below skip the isNull() check and return
	 * 0 or false for null.
	 */
	protected double mValue;
	// constructor - sets mValue to 0
	public UniJDBCBaseDouble( UniJDBCConnection connection, int fundamentalType )
	{
		initialize( connection, fundamentalType );
		mValue = 0F;
	}
	// constructor - sets mValue to the passed in value;
	public UniJDBCBaseDouble( UniJDBCConnection connection, int fundamentalType, double value )
	{
		initialize( connection, fundamentalType );
		mValue = value;
		unnullify();
	}
	// utility methods for setting JDBC object data
	// fromDatabase - this method converts data from the server into its internal value
	public void fromDatabase( byte [] buffer )
	{
		// A null, undecodable or non-numeric server value becomes SQL null with value 0.
		// parseDouble also accepts surrounding whitespace, "NaN" and "Infinity".
		if ( ! mConnection.isNullValue( buffer ) )
		{
			String value = mConnection.decodeBytes( buffer );
			if ( value != null )
			{
				try
				{
					mValue = Double.parseDouble( value );
					unnullify();
					return;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		mValue  = 0F;
		nullify();
	}

	/**
	 * The pattern allows sixteen fraction digits; setMaximumFractionDigits below lifts that limit.
	 */
	private final static String DoubleFormat = "#.################";

	// one formatter a thread, with '.' as the decimal separator whatever the default locale,
	// and as many fraction digits as the value holds
	private static ThreadLocal<DecimalFormat> _doubleFormat = new ThreadLocal<DecimalFormat>()
	{
		// DecimalFormat is not thread-safe, so each thread builds its own instance on its first
		// get().
		protected DecimalFormat initialValue()
		{
			DecimalFormat format = new DecimalFormat( DoubleFormat, new DecimalFormatSymbols( Locale.US ) );
			// 340 digits cover the smallest double, 4.9E-324, which needs 324 fraction digits.
			format.setMaximumFractionDigits( 340 );
			return format;
		}
	};

	// toDatabase - this method converts the internal value to a value that can
	// be sent to the server
	public byte [] toDatabase()
	{
		if ( isNull() )
			return mConnection.getNullDatabaseValue();
		else
		{
			// The pattern has no grouping and no exponent, so 1e20 is sent as
			// 100000000000000000000, where Double.toString would give 1.0E20.
			return mConnection.encodeString( _doubleFormat.get().format( mValue ) );
		}
	}
	// toString - its primary function is for display, the toDatabase is for serialization
	public String toString()
	{
		if ( isNull() )
			return mConnection.getNullDisplay();
		else
		{
			return _doubleFormat.get().format( mValue );
		}
	}
	// data conversion methods
	public int toInt() throws SQLException
	{
		return (int)mValue;
	}
	public boolean toBoolean() throws SQLException
	{
		return ( mValue != 0F );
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
		return mValue;
	}
	public BigDecimal toDecimal()
	{
		// new BigDecimal(double) keeps the exact binary value: 0.1 gives
		// 0.1000000000000000055511151231257827021181583404541015625.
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
			// Rounds that exact binary value half up, so 0.1 at scale 2 gives 0.10.
			nwReturn = nwReturn.setScale( scale, BigDecimal.ROUND_HALF_UP );
			return nwReturn;
		}
	}
	public Object toObject()
	{
		if ( isNull() )
			return null;
		else
			return new Double( mValue );
	}
	// fromType methods - default behavior for primitive types is to not set null value
	public void fromInt( int value ) throws SQLException
	{
		mValue = value;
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
			mValue = (double)value.intValue();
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
				mValue = Double.parseDouble( value );
			}
			catch (NumberFormatException ne)
			{
				throw mMsgFactory.createException( UniJDBCErrorTokens.SS_UNABLE_CONVERT_STRING_TO_FLOAT );
			}
			unnullify();
		}
	}
	// fromDecimal - converts the value to a double
	public void fromDecimal( BigDecimal value ) throws SQLException
	{
		if ( value == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			// A BigDecimal beyond the double range becomes Infinity, and extra digits are rounded
			// away.
			mValue = value.doubleValue();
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
			mValue = value.doubleValue();
			unnullify();
		}
	}
	public void fromByte( byte toSet ) throws SQLException
	{
		mValue = (double)toSet;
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
			mValue = (double)toSet.byteValue();
			unnullify();
		}
	}
	public void fromBoolean( boolean toSet ) throws SQLException
	{
		if ( toSet == false )
			mValue = (double)0;
		else
			mValue = (double)1;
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
				mValue = (double)0;
			else
				mValue = (double)1;
			unnullify();
		}
	}
	public void fromFloat( float toSet ) throws SQLException
	{
		mValue = (double)toSet;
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
			mValue = (double)toSet.floatValue();
			unnullify();
		}
	}
	public void fromLong( long toSet ) throws SQLException
	{
		// Longs above 2^53 round to the nearest double: 9007199254740993 becomes 9007199254740992.
		mValue = (double)toSet;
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
			mValue = (double)toSet.longValue();
			unnullify();
		}
	}
	public void fromShort( short toSet ) throws SQLException
	{
		mValue = (double)toSet;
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
			mValue = (double)toSet.shortValue();
			unnullify();
		}
	}
	public void fromDouble( double value ) throws SQLException
	{
		mValue = value;
		unnullify();
	}
	// fromDouble(Double) - special case for null allowed
	public void fromDouble( Double toSet ) throws SQLException
	{
		if ( toSet == null )
		{
			mValue = 0F;
			nullify();
		}
		else
		{
			mValue = toSet.doubleValue();
			unnullify();
		}
	}
}
