package com.rs.u2.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connection contract used by the value classes. For example, UniJDBCDATE relies on it for the
 * null marker, byte/string conversion and the DBMS type.
 */
public interface UniJDBCConnection extends Connection
{

	/** JDBC related Properties titles */
	String PROTOCOL_NAME 	  = "rs-u2"; 
	
	/**
	 * Property keys for connect(). Properties passed to connect() replace any with the same key
	 * from the URL. Names taken from a URL are lowercased first.
	 */
	String PROPERTY_LOGINTIMEOUT  = "logintimeout"; 
	String PROPERTY_DSNAME 	      = "dsname"; 
	String PROPERTY_DSDESC 	      = "dsdesc"; 
	String PROPERTY_HOST 	      = "host"; 
	String PROPERTY_PORT 	      = "port"; 
	String PROPERTY_PROXYHOST	  = "proxyhost"; 
	String PROPERTY_PROXYPORT 	  = "proxyport"; 
	String PROPERTY_PROXYTOKEN 	  = "proxytoken"; 
	String PROPERTY_ODBCDSNAME    = "odbcdsn";
	String PROPERTY_CONFIGURL 	  = "configurl";
	String PROPERTY_ACCOUNT 	  = "account";
	String PROPERTY_USER 		  = "user"; 
	String PROPERTY_PASSWORD 	  = "password"; 
	String PROPERTY_DBMSTYPE 	  = "dbmstype"; 
	String PROPERTY_NETWORK 	  = "network"; 
	String PROPERTY_SERVICE 	  = "service"; 
	String PROPERTY_TRACELEVEL 	  = "tracelevel"; 
	String PROPERTY_TRACEFILE 	  = "tracefile"; 
	String PROPERTY_LANGUAGE 	  = "language"; 
	String PROPERTY_COUNTRY 	  = "country"; 
	String PROPERTY_EUROCODE 	  = "eurocode"; 
	String PROPERTY_CLIENTENCODING = "clientencoding";
    String PROPERTY_SSL            = "ssl";
    String PROPERTY_KEYSTORE       = "keystore";
    String PROPERTY_KEYSTORE_PWD   = "keystorePwd";
    String PROPERTY_TRUSTSTORE     = "truststore";
    String PROPERTY_CIPHER_SUITES  = "cipherSuites";

	String PROPERTY_UD72_COLUMNLABEL = "ud72_columnlabel";

	/**
     * DBMS Types.
     */
	String DBMSTYPE_UNIDATA   = "UNIDATA";
	String DBMSTYPE_UNIVERSE  = "UNIVERSE";

    String PROPERTY_WALLETID   = "walletid";
    String PROPERTY_WALLETPASS = "walletpass";

    UniJDBCTrace getTrace();
    String getclLocale();
    String getURL();

	/**
	 *  Returns UniJDBCMsgFactory instance.
	 *
     *  @return <code>UniJDBCMsgFactory</code> - MsgFactory instance.
     */
	public UniJDBCMsgFactory getMsgFactory();

    void setDBMSType(String dbmsType);
    boolean isUniverse();

	/**
	 *  Returns UniJDBCObjectBuilder instance.
	 *
     *  @return <code>UniJDBCObjectBuilder</code> - ObjectBuilder instance.
     */
    UniJDBCObjectBuilder getObjectBuilder();
    UniJDBCProtocol createProtocol() throws SQLException;

	/**
	 * Null handling: the text shown for a null value, and the byte marker written and recognised
	 * for database nulls.
	 */
	String getNullDisplay();
	byte [] getNullDatabaseValue();
    void setNullDatabaseValue(byte [] value);
	boolean isNullValue(byte [] value);

    void setClientEncoding(String value) throws SQLException;
    /**
     * Conversions between database bytes and Java strings, using the client encoding.
     */
    String decodeBytes (byte[] value);
    byte[] encodeString(String value);

	/**
	 *  Synchronizes the physical session operations.
	 *
     *  @return	boolean - true if the current thread holds the session lock,
     *                    false otherwise. 
     */
	public boolean lockSession();
	/**
	 * Same as lockSession(), with a bounded wait.
	 */
	public boolean lockSession(long waitTime);
    public void unlockSession();
	
	
	public void markCursorsToClosed(boolean flag);

	/**
	 *  Removes a statement from connection.
	 *  
     *  @param stmt <code>UniJDBCStatement</code> - statement to be removed from connection.
     *
     */
	public void removeFromStmtList(UniJDBCStatement stmt);
	
	/**
	 *  Forces all statements to be closed.
	 *  
     */
	public void closeAllStatements();

	/**
	 * Restore default property settings
	 *  
     *  @exception SQLException  if something goes wrong.
     */
	public void restoreDefaultProperties() throws SQLException;

	/**
	 * Refresh the connection's state.
	 *
     *  @param processingMode int - execution mode
     *  @exception SQLException  if something goes wrong.
     */
	void refresh(int processingMode) throws SQLException;

    boolean isANSIJoin();
    boolean isUSVER();
    String getDbName();

    /**
     * @return Currency string
     */
    String getCurrency();

    /**
     * Return Database Century Pivot
     * @return <code>String</code> - century defined in db
     */
    String getdbCentury();

    /**
     * Gets the MV code used as a database time.
     * @return <code>String</code> - MV code
     */
    String getdbTime();

    /**
     * Gets the way database handles the locale propagation.
     * @return <code>boolean</code> -
     */
    boolean getdbLocaleProp();

    /**
     * Gets the date string
     * @return day string
     */
    String getglDate();

    /**
     * Gets the date + time string
     * @return TIMESTAMP string
     */
    String getglDateTime();

    /**
     * Returns the db time for start of today
     * @return long - time difference
     */
    long getdbTodayStart();

    /**
     * @return long
     */
    long getdbTodayDate();

    boolean getuseDtenv();

    boolean getclLocaleProp();
    
    /**
     * Returns db date.
	 *
     * @return <code>String</code> - date string in db
    */
    String getdbDate();

    /**
	 * Returns true if column labels are generated in '<[MV]><[SV]>' format
	 * else as '<name>,<value#>.<subvalue#>'.
	 *
	 * @return <code>boolean</code> -
	 */
	public boolean isUseUd72ColumnLabel();

    /**
	 * Sets the Major,Minor, and Build number of the remote system.
	 *
	 * @param major <code>integer</code> - Major version number
	 * @param minor <code>integer</code> - Minor version number
	 * @param build <code>integer</code> - Build number
	 */
	public void setVersions (int major, int minor, int build);

    /**
	 * Returns the product version of the remote system.
	 *
	 * @return <code>integer</code> -
	 */
	public int getServerProductVersion();
}
