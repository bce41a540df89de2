package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCConnection;
import com.rs.u2.jdbc.UniJDBCConnectionImpl;
import com.rs.u2.jdbc.UniJDBCTrace;
import com.rs.u2.jdbc.UniJDBCErrorTokens;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * When no pool manager exists, each getConnection opens a new connection from the current
 * properties. A pool is created only by getCPM, and only when dsname is set.
 */
public class UniJDBCDataSource extends UniJDBCCoreDataSource
implements DataSource, Referenceable 
{
	private UniJDBCConnectionPoolManager cpm = null;
	private Connection conn=null;
	private Context initCtx= null;
  private String cpdsName = null;
  private String tuser;
  private String tpassword;
	private Constructor cons = null;
  private UniJDBCTrace trace = null;

	public UniJDBCDataSource() throws SQLException {
		cpm =null;
		cpdsName=null;
	   	try {					
			initCtx = new InitialContext();
	   	}catch (Exception e) {
       		// mMsgFactory was already built by the superclass constructor, so it can report this
       		// failure.
       		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL,new Object[] {e.toString()});
  		}		
	}
  public UniJDBCDataSource(UniJDBCConnectionPoolDataSource cpds) throws SQLException {
    cpdsName = null;
	cpm =null;
  }

	/**
	 * Retrieves a connection to the data source, from the connection
	 * pool if one is configured.
	 */
	public Connection getConnection() throws SQLException	{	
		if (cpm == null) 
		{ 
			// Uses the transient fields. These are set by the setters, by initLocals, or by an
			// earlier two-argument getConnection that adopted its credentials.
			if ((user != null) && (password != null))
  				return getSqliConnection();
       			else
       				throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);
		}
		return cpm.getConnection();
	}		

	/**
	 * Retrieves a connection to the data source using the given user and 
	 * password, from the connection pool if one is configured.
	 */
	public Connection getConnection(String user, String password) 
	throws SQLException 
	{
		if (cpm == null)
	  	{
	  		checkUserAndPasswd(user, password);
			return getSqliConnection();
		}
		// With a pool, the credentials go to the pool manager without the local check.
		return cpm.getConnection(user,password);
  	}


	

	// Internal connection getter
	private Connection getSqliConnection() throws SQLException {		
		UniJDBCConnection c;
    String url = "";
    Properties prop = null;
	    Connection conn  = null;
	    Connection conn2 = null;
		Object[] args = null;
		
		// This is the data source's own Properties instance, not a copy.
		prop = getDsProperties();

		// Log in to the server
		try {
			c = new UniJDBCConnectionImpl(url,prop);
		}
		catch (Exception e) {
			 // Any failure, including an SQLException, is reported as SS_CNTLDDRV.
			 throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CNTLDDRV,new Object[] {e.toString()});
		}

		// Use the trace of the new connection
    trace = c.getTrace();

		if (trace.mLevel >=UniJDBCTrace.LEVEL_GENERAL ) {
        	trace.writeTrace("UniJDBCDataSource: This has NO Connection Pool" );
        	trace.writeTrace("UniJDBCDataSource: getSqliConnection() exited");
		}

		return c;
	}//getSqliConnection()

	void getCPM() throws SQLException {
		try {
			 // When dsname is unset, cpm is reset to null and connections are opened directly.
			 // SQLException passes through unchanged; anything else is wrapped.
			 cpdsName = getDataSourceName();
			 if (cpdsName!=null){
        		 cpm = new UniJDBCConnectionPoolManager(cpdsName);
		         cpm.startPoolService(); 
			 }
             else cpm = null;
		} catch(SQLException se){
			throw se;
		} catch (Exception e){
	        throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL,new Object[] {e.toString()});
		}
	}

	/**
	 * Retrieves a reference to the data source
	 * This method constructs a Reference object with appropriate address  
	 * contents.
	 */
	public Reference getReference() throws NamingException 	{

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			// The whole property set becomes one string address. The factory uses that exact
			// string as its cache key. Properties.store writes a timestamp comment, so references
			// built at different times give different keys.
			writeProperties(baos);
			return new Reference ((UniJDBCDataSource.class).getName(), new StringRefAddr("DSProperties" , baos.toString()),UniJDBCDataSourceFactory.class.getName(),null);
		} catch (Exception e) {
        	// Returns null instead of throwing when storing fails.
        	return null;
    	}
	}

	// Public method to return the number of free connections in the pool
	public int getCPMFreeCount()
	{
		// Returns 0 when no pool is configured.
		if (cpm != null)
			return cpm.getFreeCount();
		else
			return 0;
	}


	// Public method to return the connection pool datasource linked to this
	public UniJDBCConnectionPoolDataSource getCPDS()
	{
		if (cpm != null)
			return cpm.getCPDS();
		else
			return null;
	}

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isAssignableFrom(getClass())) {
            return (T)this;
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isAssignableFrom(getClass());
    }

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("Not supported.");
	}

} //class
