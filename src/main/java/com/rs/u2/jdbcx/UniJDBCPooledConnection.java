/*
 * Wraps one physical server connection for a pool data source. The data-source constructor does
 * three things under the data source's lock: it checks the connection limit, builds a URL from the
 * data source properties and opens a reusable connection, and then counts it. getConnection hands
 * out that same connection. When the connection's own close runs, it calls back notifyListeners or
 * notifyListenersOfErrors, so the registered pool listeners learn that it came back or failed.
 * close here does the real disconnect and lowers the data source's count.
 */
package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCConnection;
import com.rs.u2.jdbc.UniJDBCMsgFactory;
import com.rs.u2.jdbc.UniJDBCTrace;
import com.rs.u2.jdbc.UniJDBCErrorTokens;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class UniJDBCPooledConnection implements PooledConnection 
{
	
	//Following is list of all the registered listeners
	//these listeners will be called at various events
	//here this UniJDBCPooledConnection class will be
	//acting as event generator.
	private Vector listeners=null;       
	/**
	 * Copied from the data source. Its odbcdsn, host and account entries build the URL, and the
	 * whole set is passed on to the new connection.
	 */
	private Properties DSProp=null; 
	/**
	 * The single physical connection. It is null before establishConnection and after close, and
	 * close returns at once while it is null.
	 */
	private UniJDBCReUsableConnection conn=null;
	private UniJDBCConnectionPoolDataSource cpds=null;	
	/**
	 * Milliseconds stamp set by setTimeInPool; this class never reads it.
	 */
	protected long timeInPool=0;
	/**
	 * Taken from the opened connection in establishConnection and null until then, which is why
	 * each trace check tests for null first.
	 */
	private UniJDBCTrace trace=null;
	private UniJDBCMsgFactory mMsgFactory=null;
	
	
	/**
	 * Opens nothing and leaves cpds, trace and the message factory null.
	 */
	public UniJDBCPooledConnection()	throws SQLException  {
		listeners=new Vector();
		DSProp=null;
		conn=null;
	}
	
	public UniJDBCPooledConnection(UniJDBCConnectionPoolDataSource MycpdS) 
		throws SQLException  {
		cpds=MycpdS;
		conn=null;
		listeners=new Vector();
		// Holding the data source's lock keeps the limit check, the open and the count change from
		// interleaving with other pooled connections of the same data source doing the same.
		synchronized(cpds) 
		{
			DSProp=(Properties)cpds.getDsProperties();
			mMsgFactory=cpds.getMsgFactory();
			// If this throws, no connection is opened and the count is not touched.
			cpds.checkMaxConnections();
			establishConnection();
			// Counted only after establishConnection returns, so a failed open leaves the count as
			// it was.
			cpds.incConnectionCount(1);
		}
		//------------------Trace----------------------------------------------
     	if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:UniJDBCPooledConnection() got pooled conn.");		
	}
	
	/**
	 * Returns the same object on every call rather than a new handle, and null once close has run.
	 */
	public Connection getConnection() throws SQLException {
    	//------------------Trace----------------------------------------------
     	if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:getConnection() callled");		
		return (Connection)conn;
	}
	
	/**
	 * Disconnects for good through hardClose, unlike the handed-out connection's own close, which
	 * refreshes it for reuse.
	 */
	public void close() throws SQLException {
		if (conn==null)
			return;
    	//------------------Trace----------------------------------------------
     	if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:close() callled");		
		synchronized(cpds) {
			conn.hardClose();
			cpds.incConnectionCount(-1);
		}
		// Cleared after the hard close, so a second close stops at the null check and the count is
		// not lowered twice.
		conn=null;
    	//------------------Trace----------------------------------------------
     	if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:close() exited");		
	}
	
	public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
		listeners.addElement(listener);
	}
	
	public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
    	//------------------Trace----------------------------------------------
     	if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:removeConnectionEventListener() called");		
		listeners.removeElement(listener);		
	}

	/**
	 * Passing null makes each listener get connectionClosed, and nothing is thrown.
	 */
	void notifyListeners() throws SQLException {
	    //------------------Trace----------------------------------------------
	    if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:notifyListeners() callled");
	    notifyListenersOfErrors(null);    	
	    //------------------Trace----------------------------------------------
	    if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:notifyListeners() exited.");		
	}
	
	void notifyListenersOfErrors(SQLException e) throws SQLException {
	    //------------------Trace----------------------------------------------
	    if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	        	trace.writeTrace("UniJDBCPooledConnection.java:notifyListenersOfErrors() callled");
		int i=0;
		int listSize=0;
		Vector targets=null;
	    
		ConnectionEventListener tuL=null;
		
        // Walking a copy lets listeners add or remove themselves inside a callback without
        // changing the loop being run.
        synchronized (listeners) {
		    targets = (Vector)listeners.clone();     		    
        }
		listSize=targets.size();
		
		for(i=0;i<listSize;i++)
		{
		    tuL = (ConnectionEventListener)targets.elementAt(i);
			// With an exception, each listener gets connectionErrorOccurred carrying it; with
			// null, each gets connectionClosed.
			if(e!=null) {
				tuL.connectionErrorOccurred(new ConnectionEvent(
							this,e));
			} else {
			    tuL.connectionClosed(new ConnectionEvent(this));
			}   				
		}		
		//------------------Trace----------------------------------------------
		if(trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
			trace.writeTrace("UniJDBCPooledConnection.java:notifyListenersOfErrors() exited.");		
		// the error is passed back to the caller once every listener is told
		if(e!=null)
			throw e;
	}
	
	private void establishConnection() throws SQLException {
		
		String DNS=null;
		String MNS=null;
		String UID=null;
		String connURL=null;
		
		DNS=DSProp.getProperty("odbcdsn");
		MNS=DSProp.getProperty("host");
		UID=DSProp.getProperty("account");		
		
		if(DNS!=null && UID!=null)
		{
			connURL="jdbc:rs-u2:"+DNS+":"+UID;
		}
		else if(MNS!=null && UID!=null)
		{
			connURL="jdbc:rs-u2://"+MNS+":"+UID;
		}		

		try
		{
			conn=getClientServerReUsable(connURL,null);		
		}
    	catch(SQLException e)
    	{
	    	throw e;
    	}    	
		catch(Exception e)
		{
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL,
					new Object[]{e.toString()});			
		}
		if(conn!=null) {
			trace=((UniJDBCConnection)conn).getTrace();
			//------------------Trace----------------------------------------------
			if(trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
				trace.writeTrace("UniJDBCPooledConnection:establishConnection() go a conn.");
		}		
	}
	
	public boolean IsSocketAlive() {
		return conn.IsSocketAlive();
	}
	
	
	public void addStatementEventListener(StatementEventListener listener) {
		
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		
	}
	
	public void setTimeInPool() {
		this.timeInPool=System.currentTimeMillis();
	}
	
	/**
	 * Passes this as the parent so the new connection can reach the data source and this object's
	 * listeners. The user name is always null here.
	 */
	private UniJDBCReUsableConnection getClientServerReUsable(
		String connURL,String UserName)
		throws SQLException
	{
		return new UniJDBCSqliConnReUsableConnection(this,connURL,DSProp,UserName);
	}
	
	/**
	 * Lets the reusable connection read the refresh mode and update the data source's counters.
	 */
	UniJDBCConnectionPoolDataSource getCPDS() {
		return cpds;
	}
	
}
