/*
 * A server connection owned by a pooled connection and handed out by it. Its close resets default
 * properties, then refreshes the session either directly or on a new thread, as the data source's
 * refresh mode decides, and reports the outcome to the parent's listeners. hardClose is the real
 * disconnect that the parent's close calls.
 */
package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCConnectionImpl;

import java.sql.SQLException;
import java.util.Properties;

public class UniJDBCSqliConnReUsableConnection extends UniJDBCConnectionImpl
					implements UniJDBCReUsableConnection 
{
	UniJDBCPooledConnection parentPoolConn;
	Properties connProperties;
	String ldbName;
	private UniJDBCConnectionPoolDataSource cpds=null;
		
	public UniJDBCSqliConnReUsableConnection(UniJDBCPooledConnection PC,
											 String connURL, Properties Props,
											 String UserName) throws SQLException
	{
		super(connURL,Props,true);
		parentPoolConn=PC;
		connProperties=Props;
		cpds = parentPoolConn.getCPDS();	
	}
	
	public void close() throws SQLException 
	{
		int MPCRefreshMode=cpds.getUniJDBCCPMPCRefreshMode();
		try {
			// A failed reset is reported to the pool listeners as an error, and no refresh is
			// tried.
			restoreDefaultProperties(); 
		}
		catch(SQLException e) {
			parentPoolConn.notifyListenersOfErrors(e);
			throw e;
		}			
		// mode 11 refreshes in the background with refresh method 3
		if(MPCRefreshMode==UniJDBCConnectionPoolDataSource.REFRESH_MODE_THREAD_RECONNECT) {
			// Returns without waiting, so the caller never sees a failure of this refresh.
			new RefreshingThread(this,UniJDBCConnectionPoolDataSource.REFRESH_MODE_RECONNECT).start();			
			return;
		}
		refreshConnection(MPCRefreshMode);			
	}
	
	void refreshConnection(int MPCRefreshMode) throws SQLException {
		try {
			// Raised while a refresh runs and lowered after a successful one. Listeners hear
			// connectionClosed only after the refresh succeeds.
			cpds.incRefreshConnectionCount(1);
			refresh(MPCRefreshMode);
		}
		catch(SQLException e) {
			parentPoolConn.notifyListenersOfErrors(e);
			cpds.incRefreshConnectionCount(-1);
			throw e;
		}
		parentPoolConn.notifyListeners();
		cpds.incRefreshConnectionCount(-1);		
	}
	
    public void hardClose() throws SQLException 
    {
		super.close();    	
    }
    
    public boolean IsSocketAlive() {
    	return super.IsSocketAlive();
    }
    
	/**
	 * Runs refreshConnection off the caller's thread. Its exceptions are dropped here because
	 * refreshConnection has already reported them to the listeners.
	 */
	private class RefreshingThread extends Thread {
	
		private UniJDBCSqliConnReUsableConnection mConnection=null;
		private int mRefreshMethod=0;
		
		public RefreshingThread(UniJDBCSqliConnReUsableConnection conn, int refreshMethod) {
			mConnection=conn;
			mRefreshMethod=refreshMethod;
		}
		
		public void run() {
			try {
				mConnection.refreshConnection(mRefreshMethod);
			}
			catch(SQLException e) {}
		}
	}
	
}
