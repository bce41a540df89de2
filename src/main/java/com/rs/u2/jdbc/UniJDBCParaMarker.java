/*
 * Holds the binding for one statement parameter: its direction, type codes, precision and scale,
 * the registered output type and scale, and the bound UniJDBCObject value. setValue takes dataType
 * and sqlType from the value, and getString and getDatabaseValue hand off to that value, or give
 * an empty result when none is bound.
 */
package com.rs.u2.jdbc;

public class UniJDBCParaMarker
{

	public UniJDBCParaMarker()
	{
		// clear leaves sqlType untouched, so a new marker starts with sqlType 0 until setValue or
		// setSQLType assigns it.
		clear();
	}

	public void clear()
	{
		dataType = UniJDBCTokens.SQL_C_DEFAULT;
		prec = 0;
		scale = 0;
		paraType = UniJDBCTokens.SQL_PARAM_INPUT;
		regSqlType = UniJDBCTokens.SQL_UNDEFINED_TYPE;
		regScale = UniJDBCTokens.SQL_UNDEFINED_SCALE;
		mValue = null;
	}

	/**
	 * obj must not be null, because its type codes are read at once.
	 */
	public void setValue(UniJDBCObject obj)
	{
		mValue = obj;
		dataType = mValue.getDataType();
		sqlType = mValue.getUniJDBCType();
	}

	public UniJDBCObject getValue()
	{
		return mValue;
	}
	
	/**
	 * An output-only marker needs no value, so it always counts as set; input and input/output
	 * markers count only once a value is bound.
	 */
	public boolean hasBeenSet()
	{
		if(isInput())
		{
			return mValue != null;
		}
		
		return true;
	}
	
	// parameter types: 1 = input, 2 = input/output, 4 = output
	public boolean isInput()
	{
		return paraType == UniJDBCTokens.SQL_PARAM_INPUT ||
			   paraType == UniJDBCTokens.SQL_PARAM_INPUT_OUTPUT;
	}
	
	public boolean isOutput()
	{
		return paraType == UniJDBCTokens.SQL_PARAM_OUTPUT ||
		   	   paraType == UniJDBCTokens.SQL_PARAM_INPUT_OUTPUT;
	}


	public int getSQLType()
	{
		return sqlType;
	}

	public void setSQLType(int sqlType)
	{
		this.sqlType = sqlType;
	}

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}

	public int getParaType()
	{
		return paraType;
	}

	public void setParaType(int paraType)
	{
		this.paraType = paraType;
	}

	private static final String EMPTY_STRING = new String();
	private static final byte[] EMPTY_BYTES = new byte[0];


	/**
	 * When a value is bound but flagged null, its toString gives the connection's null display,
	 * not an empty string.
	 */
	public String getString()
	{
		if (mValue != null)
			return mValue.toString();
		else
			return EMPTY_STRING;
	}
	
	public byte[] getDatabaseValue()
	{
		if(mValue != null)
			return mValue.toDatabase();
		else
			return EMPTY_BYTES;
	}

	public int getPrec()
	{
		return prec;
	}

	public int getScale()
	{
		return scale;
	}

	public void setRegSQLType(int type)
	{
		regSqlType = type;
	}

	public int getRegSQLType()
	{
		return regSqlType;
	}

	public void setRegScale(int value)
	{
		regScale = value;
	}

	public int getRegScale()
	{
		return regScale;
	}

	/**
	 * The copy shares the same mValue object, so a change to that value is seen through both
	 * markers.
	 */
	public UniJDBCParaMarker duplicate()
	{
		UniJDBCParaMarker paramMarker = new UniJDBCParaMarker();
		paramMarker.truncated = truncated;
	    paramMarker.bindMvCol = bindMvCol;
	    paramMarker.bindMvPara = bindMvPara;
	    paramMarker.sqlType = sqlType;
	    paramMarker.dataType = dataType;
	    paramMarker.paraType = paraType;
	    paramMarker.prec = prec;
	    paramMarker.scale = scale;
	    paramMarker.regSqlType = regSqlType;
	    paramMarker.regScale = regScale;
	    paramMarker.mValue = mValue;
		
		return paramMarker;
	}

	private boolean truncated = false;

	private boolean bindMvCol = false;

	private boolean bindMvPara = false;

	private int sqlType;
	private int dataType;
	private int paraType;

	private int prec = 0;
	private int scale = 0;

	private int regSqlType;
	private int regScale;

	private UniJDBCObject mValue;

}
