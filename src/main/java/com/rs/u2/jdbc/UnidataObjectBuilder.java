/*
 * Maps between JDBC types, driver value objects and plain Java values for one connection, in a
 * scheme where numeric values become floats. toLocalType reduces a requested JDBC type to a local
 * code, and createObject builds the empty driver object for such a code. The toJDBCObject
 * overloads fill an object either by the Java value's class or by a given type and scale.
 * toJAVAObject reads a driver object back as a Double, date, time or string, chosen by the type
 * code passed in.
 */
package com.rs.u2.jdbc;

import java.sql.SQLException;
import java.sql.Types;

public class UnidataObjectBuilder extends UniJDBCObjectBuilder {

	public UnidataObjectBuilder (UniJDBCConnection connection ) {
		super( connection );
	}

	/**
	 * Every numeric JDBC type collapses to FLOAT, so, for example, Types.INTEGER returns
	 * Types.FLOAT and later gets a UniJDBCFLOAT. Binary, large-object, timestamp and structured
	 * types throw SS_SQL_TYPE_NOT_SUPPORTED, and any unlisted code falls back to VARCHAR.
	 */
	public int toLocalType( int pJDBCtype ) throws SQLException {

		int localType;

		switch ( pJDBCtype ) {
				//   Numeric types are all held as floats
		   case Types.BIT:
		   case Types.TINYINT:
		   case Types.NUMERIC:
		   case Types.DECIMAL:
		   case Types.INTEGER:
		   case Types.SMALLINT:
		   case Types.FLOAT:
		   case Types.REAL:
		   case Types.DOUBLE:
			   localType = Types.FLOAT;
			   break;

		   case Types.BIGINT:
		   case Types.LONGVARBINARY:
		   case Types.VARBINARY:
		   case Types.BINARY:
		   case Types.NULL:
		   case Types.TIMESTAMP:
		   case Types.JAVA_OBJECT:
		   case Types.DISTINCT:
		   case Types.STRUCT:
		   case Types.ARRAY:
		   case Types.BLOB:
		   case Types.CLOB:
		   case Types.REF:
			   throw mMsgFactory.createException( UniJDBCErrorTokens.SS_SQL_TYPE_NOT_SUPPORTED );

		   case Types.LONGVARCHAR:
		   case Types.CHAR:
		   case Types.VARCHAR:
			   localType =  Types.VARCHAR;
			   break;

				// Current Date or Time
		   case Types.DATE:
			   localType = UniJDBCTokens.SQL_DATE; // local date type
			   break;
		   case Types.TIME:
			   localType = UniJDBCTokens.SQL_TIME; // local time type
			   break;

		   default:
			   localType =  Types.VARCHAR;
		}

		return localType;
	}


	// Create the specified JDBC Object
	public UniJDBCObject createObject ( int pType ) {
		// Codes with no case here, including VARCHAR, CHAR, BIT and TINYINT, reach the default and
		// yield a VARCHAR object.
		UniJDBCObject  jdbcObject;

		switch ( pType ) {

			//   Numeric
			   case Types.NUMERIC:
			   case Types.DECIMAL:
			   case Types.INTEGER:
			   case Types.SMALLINT:
			   case Types.FLOAT:
			   case Types.REAL:
			   case Types.DOUBLE:					   // Float Types
				   jdbcObject = new UniJDBCFLOAT( mConnection );
				   break;

					// Current Date or Time
			   case UniJDBCTokens.SQL_DATE:
				   jdbcObject = new UniJDBCDATE( mConnection );
				   break;
			   case UniJDBCTokens.SQL_TIME:
				   jdbcObject  = new UniJDBCTIME( mConnection );
				   break;

			   default:
				   jdbcObject = new UniJDBCVARCHAR( mConnection );
		}
		
		return  jdbcObject;
	}

	// Converts Object types to JDBC Objects, 
	public UniJDBCObject toJDBCObject( Object jvObj ) throws SQLException {
		
		// The instanceof chain picks the driver object by the value's runtime class. Every listed
		// Number class becomes a FLOAT, and any other class is stored through its toString. A null
		// jvObj fails every test and reaches the last branch, where toString throws
		// NullPointerException.
		UniJDBCObject  jdbcObject = null;
		
		if (  jvObj instanceof String ){

			jdbcObject = new UniJDBCVARCHAR( mConnection );
			((UniJDBCVARCHAR)jdbcObject).fromString( (String) jvObj );
	   		
		} else if (  jvObj instanceof java.sql.Date ){

			jdbcObject = new UniJDBCDATE( mConnection );
			((UniJDBCDATE)jdbcObject).fromDate( (java.sql.Date) jvObj );

		} else if (  jvObj instanceof java.sql.Time ){

			jdbcObject = new UniJDBCTIME( mConnection );
			((UniJDBCTIME)jdbcObject).fromTime( (java.sql.Time) jvObj );

		} else if (  jvObj instanceof java.math.BigDecimal ){

			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromDecimal( (java.math.BigDecimal) jvObj );
	   		
		} else if (  jvObj instanceof Long ) {

			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromLong( (Long) jvObj );

		} else if (  jvObj instanceof Double ){
			
			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromDouble( (Double) jvObj );
			
		} else if (  jvObj instanceof Float ){
			
			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromFloat( (Float) jvObj );
			
		} else if (  jvObj instanceof Integer ){
			
			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromInt( (Integer) jvObj );
			
		} else if (  jvObj instanceof Short ){
			
			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromShort( (Short) jvObj );
			
		} else if (  jvObj instanceof Byte ){
			
			jdbcObject = new UniJDBCFLOAT( mConnection );
			((UniJDBCFLOAT)jdbcObject).fromByte( (Byte) jvObj );
			
		} else {
			
			jdbcObject = new UniJDBCVARCHAR( mConnection );
			jdbcObject.fromString( jvObj.toString() );
	   		
		}
			
		
		return jdbcObject;
				
	}

	// Converts JavaObject to UniJDBC object to a specified Local Type
	public UniJDBCObject toJDBCObject( Object jvObj, int jdbcType ) throws SQLException {
		// Passing -1 leaves the scale unset, because the three-argument form applies a scale only
		// when it is 0 or more.
		return toJDBCObject ( jvObj, jdbcType, -1 );
	}

	// Converts JavaObject to UniJDBC object to a specified Local Type with Scale
	public UniJDBCObject toJDBCObject( Object jvObj, int jdbcType, int scale ) throws SQLException {

		UniJDBCObject jdbcObject;
		// Any value goes through its toString and is parsed by the created object's fromString,
		// with the scale applied before parsing; for example, Integer 5 with Types.FLOAT builds a
		// UniJDBCFLOAT from "5".
		String sVal = jvObj.toString();
		
		jdbcObject = createObject( jdbcType );

		// Set object Scale
		if ( scale >= 0 ){
			jdbcObject.setScale( scale );
		}
		jdbcObject.fromString( sVal );

		return jdbcObject;
	}

	// Converts SQL (Local) Object to an Object specified by its local type
	public Object toJAVAObject( UniJDBCObject pjdbcObject, int jdbcType,  int scale ) throws SQLException {
		
		// The scale argument is not read here, and every numeric code returns a Double.
		Object javaObj=null;
      
		// Retrieve Results based on local types
		switch ( jdbcType ) {

		   case Types.NUMERIC:
		   case Types.DECIMAL:
		   case Types.INTEGER:
		   case Types.SMALLINT:
		   case Types.FLOAT:
		   case Types.REAL:
		   case Types.DOUBLE:
			   if ( !pjdbcObject.isNull()  ){
				   javaObj = new Double( pjdbcObject.toDouble() );
			   }
			   break;     

		   case UniJDBCTokens.SQL_DATE: // local date type
			   javaObj  = pjdbcObject.toDate();
			   break;
			   
		   case UniJDBCTokens.SQL_TIME: // local time type
			   javaObj  = pjdbcObject.toTime();
			   break;

		   default:
			   javaObj  = pjdbcObject.toString();
			   
		}
		
		return javaObj;

	}
}
