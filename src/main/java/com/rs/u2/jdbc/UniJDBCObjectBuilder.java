package com.rs.u2.jdbc;

import java.sql.SQLException;

/**
 * Builds the UniJDBC objects of one database type (UniVerse or UniData)
 * and converts between them and Java objects.
 */
public abstract class UniJDBCObjectBuilder {

	protected UniJDBCConnection mConnection;
	protected UniJDBCMsgFactory mMsgFactory;

	public UniJDBCObjectBuilder( UniJDBCConnection conn ) {
		mConnection = conn;
		mMsgFactory = conn.getMsgFactory();
	}

	// Maps a JDBC type to the local type of the database
	public abstract int toLocalType( int pJDBCtype ) throws SQLException;

	// Create the specified JDBC Object
	public abstract UniJDBCObject createObject( int pType );

	// Converts Object types to JDBC Objects
	public abstract UniJDBCObject toJDBCObject( Object jvObj ) throws SQLException;

	// Converts JavaObject to UniJDBC object to a specified Local Type
	public abstract UniJDBCObject toJDBCObject( Object jvObj, int jdbcType ) throws SQLException;

	// Converts JavaObject to UniJDBC object to a specified Local Type with Scale
	public abstract UniJDBCObject toJDBCObject( Object jvObj, int jdbcType, int scale ) throws SQLException;

	// Converts SQL (Local) Object to an Object specified by its local type
	public abstract Object toJAVAObject( UniJDBCObject pjdbcObject, int jdbcType, int scale ) throws SQLException;
}
