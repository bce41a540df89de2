package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCConnection;
import com.rs.u2.jdbc.UniJDBCTrace;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * Class:	UniJDBCConnectionEventListener
 */

public class UniJDBCConnectionEventListener implements ConnectionEventListener
{

private UniJDBCConnectionPoolManager UniJDBCCPM =  null;

/* Trace */
private UniJDBCTrace trace = null;

/** *	Clears the pool manager reference. Declared void, so this is an ordinary method, not a constructor.	*/

public void UniJDBCConnectionEventListener()
{
	UniJDBCCPM = null;
}

/**
 *	This method hands a closed pooled connection back to the
 *	connection pool manager for recycling.
 *	@param event 	A ConnectionEvent object.
 */
public void connectionClosed(ConnectionEvent event)
{
	// The event source must be a UniJDBCPooledConnection; any other source fails here with a
	// ClassCastException before anything is recycled.
	UniJDBCPooledConnection pc=(UniJDBCPooledConnection)event.getSource();
	/*Set the Trace*/
	try
	{
		// Any failure while fetching the trace is ignored. Because trace is a field, a failed
		// fetch leaves the trace from an earlier event in place.
		trace = ((UniJDBCConnection)pc.getConnection()).getTrace();
		if (trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
		trace.writeTrace("UniJDBCConnectionEventListener:connectionClosed(): called.");
	}
	catch (Exception e)
	{
	}
	// UniJDBCCPM stays null until setParent is called, so events arriving before that are traced
	// but never recycled.
	if (UniJDBCCPM!=null)
		UniJDBCCPM.recycleConnection(pc, 0);
	if (trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
	  trace.writeTrace("ConnectionEventListener:connectionClosed() exited.");
}

/**
 *	This method hands a connection that had an error back to the
 *	connection pool manager for recycling.
 *	@param event	A	ConnectionEvent object.
 */
public void connectionErrorOccurred(ConnectionEvent event)
{
  UniJDBCPooledConnection pc=(UniJDBCPooledConnection)event.getSource();
	/*Set the Trace*/
	try
	{
		trace = ((UniJDBCConnection)pc.getConnection()).getTrace();
		if (trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
		trace.writeTrace("UniJDBCConnectionEventListener:connectionErrorOccurred(): called.");
	}
	catch (Exception e)
	{
	}

	// Passes 1 where connectionClosed passes 0; that flag is the only difference between the two
	// recycle paths.
	if (UniJDBCCPM!=null)
		UniJDBCCPM.recycleConnection(pc, 1);
	if (trace!=null && trace.mLevel>=UniJDBCTrace.LEVEL_GENERAL)
		trace.writeTrace("ConnectionEventListener:connectionErrorOccurred() exited.");
}

/**
 *	This method wires the event listener to the UniJDBC
 *	Connection Pool Manager.
 */
void setParent(UniJDBCConnectionPoolManager UniJDBCCPM_)
{
	UniJDBCCPM = UniJDBCCPM_;
}

} 	/* End class:	UniJDBCConnectionEventListener */
