package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCProperties;
import com.rs.u2.jdbc.UniJDBCErrorTokens;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 *	Connection pool data source that hands out UniJDBCPooledConnection objects
 and keeps the connection pool manager settings (the U2_CPM_* properties) in
 the data source properties.
<p>
Methods:
	<ul>
	<li><b>UniJDBCConnectionPoolDataSource</b></li><ul>
		<li>Constructs UniJDBCConnectionPoolDataSource.</ul>
	<li><b>getPooledConnection</b>(user, password)</li><ul>
		<li>Checks the user and password and returns a pooled connection.</ul>
	<li><b>setReUsableCons</b></li><ul>
		<li>Sets the reusable connection constructor.</ul>
	<li><b>getReUsableCons</b></li><ul>
		<li>Returns the reusable connection constructor.</ul>
	<li><b>getMaxStatements</b></li><ul>
		<li>Not supported; throws an exception.</ul>
	<li><b>setMaxStatements</b></li><ul>
		<li>Not supported; throws an exception.</ul>
	<li><b>setPropertyCycle</b></li><ul>
		<li>Not supported; throws an exception.</ul>
	<li><b>getPropertyCycle</b></li><ul>
		<li>Not supported; throws an exception.</ul>
	<li><b>getUniJDBCCPMMaxConnections</b></li>  
	<li><b>setUniJDBCCPMMaxConnections</b></li> 
	<li><b>getUniJDBCCPMInitPoolSize</b></li> 
	<li><b>setUniJDBCCPMInitPoolSize</b></li> 
	<li><b>getUniJDBCCPMMaxPoolSize</b></li> 
	<li><b>setUniJDBCCPMMaxPoolSize</b></li> 
	<li><b>getUniJDBCCPMMinPoolSize</b></li> 
	<li><b>setUniJDBCCPMMinPoolSize</b></li> 
	<li><b>getUniJDBCCPMMinAgeLimit</b></li> 
	<li><b>setUniJDBCCPMMinAgeLimit</b></li> 
	<li><b>getUniJDBCCPMAgeLimit</b></li> 
	<li><b>setUniJDBCCPMAgeLimit</b></li> 
	<li><b>setUniJDBCCPMServiceInterval</b></li> 
	<li><b>getUniJDBCCPMServiceInterval</b></li> 
	<li><b>setUniJDBCCPMPCRefreshMode</b></li> 
	<li><b>getUniJDBCCPMPCRefreshMode</b></li> 
	</ul>
 */
public class UniJDBCConnectionPoolDataSource extends UniJDBCCoreDataSource
	implements ConnectionPoolDataSource, Referenceable
{
//	refresh modes for static connections  
	public final static int REFRESH_MODE_REUSE				= 1;
	/**
	 * The default refresh mode is REFRESH_MODE_THREAD_RECONNECT (11), through
	 * REFRESH_MODE_DEFAULT.
	 */
	public final static int REFRESH_MODE_RECONNECT			= 3;
	public final static int REFRESH_MODE_THREAD_RECONNECT	= 11;

	private final static int REFRESH_MODE_DEFAULT 			= REFRESH_MODE_THREAD_RECONNECT;

	// default properties taken when a property is not found in the DSProperties
	private static Properties defProp = null;
	static {
		defProp = new UniJDBCProperties();
		defProp.setProperty("U2_CPM_MAX_CONNECTIONS", "-1");	// -1 means no restriction
		defProp.setProperty("U2_CPM_INIT_POOLSIZE", "0");
		defProp.setProperty("U2_CPM_MAX_POOLSIZE", "50");
		defProp.setProperty("U2_CPM_MIN_POOLSIZE", "0");
		defProp.setProperty("U2_CPM_MIN_AGELIMIT", "-1");		// by default, no limit
		defProp.setProperty("U2_CPM_AGELIMIT", "-1");			// by default, no limit
		defProp.setProperty("U2_CPM_SERVICE_INTERVAL", "50");
		// The property store holds strings, so every default is kept in string form and parsed
		// again by its getter.
		defProp.setProperty("U2_CPM_PC_REFRESH_MODE", new Integer(REFRESH_MODE_DEFAULT).toString());
	}

	/**
	 * This is the count checked against U2_CPM_MAX_CONNECTIONS in checkMaxConnections. It changes
	 * only through incConnectionCount.
	 */
	private int connectionsFromServer;
	private int connectionsBeingRefreshed;
	private Constructor directReUsableCons = null;
	/**
	 * isDirect is worked out once and then cached. A PROTOCOLCLASS change made after the first
	 * checkIsDirect call is not seen.
	 */
	private boolean isDirect = false;
	private boolean isDirectChecked = false;

	/** Creates an UniJDBCConnectionPoolDataSource object with default file parameters. */
	public UniJDBCConnectionPoolDataSource()
	{
		super();
		connectionsFromServer       = 0;
		connectionsBeingRefreshed   = 0;
	}

	protected void setReUsableCons(Constructor cons) {
		directReUsableCons = cons;
	}

	protected Constructor getReUsableCons() {
		return directReUsableCons;
	}

/**
	*	getPooledConnection() - Returns a pooled connection using the
	*										user name and password already
	*										set on this data source.
	*	@return  		PooledConnection - A pooled connection is returned.
	*/
	public PooledConnection getPooledConnection() throws SQLException
	{
		// Both user and password must be non-null. Empty strings still pass this check.
		if (!(user != null && password != null))
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);
		return new UniJDBCPooledConnection(this);
	}

/**
 * getPooledConnection(user, password) -  Checks the user and password and returns a pooled connection.
 * @param user 			The database user
 * @param password	The database user's password
 * @return            PooledConnection - A pooled connection is returned.
 */
public PooledConnection getPooledConnection(String user, String password) 
	throws SQLException 
{
		checkUserAndPasswd(user, password);
		return new UniJDBCPooledConnection(this);
}

/**
*	getPooledConnection() - 	Returns a pooled connection with the given
*									connection event listener registered.
*	@param user		Database user name
*	@param password	Database password
*	@param elis	 	UniJDBCConnectionEventListener
*	@return	PooledConnection
*/
public PooledConnection getPooledConnection(String user, String password,
				UniJDBCConnectionEventListener elis) throws SQLException
{
	checkUserAndPasswd(user, password);
	PooledConnection pc = new UniJDBCPooledConnection(this);
	// The listener is registered before the connection is handed out, so its close and error
	// events reach elis.
	pc.addConnectionEventListener( elis);
	return pc;
}

	/**
	*	checkMaxConnections - check to ensure we do not go over max number of connections
	*/
	protected void checkMaxConnections() throws SQLException
	{
		int  _maxConnections;

		_maxConnections = getUniJDBCCPMMaxConnections();
		// -1 means no cap. With a cap of 10, the call that finds 10 connections already counted
		// throws. A cap of 0 rejects every call.
		if (_maxConnections == -1)
			return;

    	if (connectionsFromServer >= _maxConnections)
    		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_EXCEED_MAX_CONN);
	}

	/**
	*	Increment the number of open, "pooled" connections.
	*
	* @param number  The int value to increment the current pooled connection count.
	*/
	protected void incConnectionCount(int number)
	{
  	// The number is added exactly as given, without any bound or range check.
  	connectionsFromServer += number;
	}

/**
	*	Gets the current number of open, "pooled" connections.
	*
	* @return int  The count of open pooled connections.
	*/
	protected int getConnectionCount()
	{
		return connectionsFromServer;
	}

	/**
	*	Increment the number of connections in refresh mode.
	*
	*/
	protected synchronized void incRefreshConnectionCount(int number)
	{
	  	connectionsBeingRefreshed += number;
	}

/**
	*	Gets the current number of connections being refreshed.
	*
	* @return int  The count of connections being refreshed.
	*/
	protected synchronized int getRefreshConnectionCount()
	{
		return connectionsBeingRefreshed;
	}

	/**
	*	Returns a JNDI reference holding the written data source
	*										properties, or null on failure.
	*/
	public Reference getReference() throws NamingException
	{
		ByteArrayOutputStream cpdsBOutStream = new ByteArrayOutputStream();
		try
		{
			// Any failure while writing the properties makes this return null instead of throwing
			// NamingException.
			writeProperties(cpdsBOutStream);
			// The address type "CPDSProperties" must match the key that
			// UniJDBCConnectionPoolDataSourceFactory looks up.
			return new Reference(UniJDBCConnectionPoolDataSource.class.getName(),
					new StringRefAddr("CPDSProperties", cpdsBOutStream.toString()),
					UniJDBCConnectionPoolDataSourceFactory.class.getName(), null);
		}catch (Exception e)
		{
			return null;
		}
	}


	public void setMaxStatements(int maxStmt) throws SQLException {
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED, 
					new Object[] { "setMaxStatements(int)" });
	}

	public int getMaxStatements() throws SQLException {
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED, 
					new Object[] { "getMaxStatements(int)" });
	}

	public void setUniJDBCCPMMaxConnections(int maxCon){
		DSProperties.setProperty("U2_CPM_MAX_CONNECTIONS",		new Integer(maxCon).toString());
	}
	/**
	 * The upper-case and lower-case U2_CPM_* accessors are aliases, so both spellings of the bean
	 * property reach the same setting.
	 */
	public void setU2_CPM_MAX_CONNECTIONS(int maxCon){
		setUniJDBCCPMMaxConnections(maxCon);
	}
	public void setU2_cpm_max_connections(int maxCon){
		setUniJDBCCPMMaxConnections(maxCon);
	}

	public int getUniJDBCCPMMaxConnections(){
		// value is an inherited field, so every getter overwrites it. A stored string that is not
		// numeric makes parseInt throw NumberFormatException.
		value = DSProperties.getProperty("U2_CPM_MAX_CONNECTIONS");
		if (value == null)
			value = defProp.getProperty("U2_CPM_MAX_CONNECTIONS");
		return Integer.parseInt(value);
	}
	public int getU2_CPM_MAX_CONNECTIONS(){
		return getUniJDBCCPMMaxConnections();
	}
	public int getU2_cpm_max_connections(){
		return getUniJDBCCPMMaxConnections();
	}

	public void setUniJDBCCPMInitPoolSize(int poolSize){
		DSProperties.setProperty("U2_CPM_INIT_POOLSIZE",		new Integer(poolSize).toString());
	}
	public void setU2_CPM_INIT_POOLSIZE(int poolSize){
		setUniJDBCCPMInitPoolSize(poolSize);
	}
	public void setU2_cpm_init_poolsize(int poolSize){
		setUniJDBCCPMInitPoolSize(poolSize);
	}

	/**
	 * The standard pool property names map onto the same U2_CPM_* settings.
	 */
	public void setInitialPoolSize(int poolSize){
		setUniJDBCCPMInitPoolSize(poolSize);
	}

	public int getUniJDBCCPMInitPoolSize(){
		value = DSProperties.getProperty("U2_CPM_INIT_POOLSIZE");
		if (value == null)
			value = defProp.getProperty("U2_CPM_INIT_POOLSIZE");
		return Integer.parseInt(value);
	}
	public int getU2_CPM_INIT_POOLSIZE(){
		return getUniJDBCCPMInitPoolSize();
	}
	public int getU2_cpm_init_poolsize(){
		return getUniJDBCCPMInitPoolSize();
	}
	
	public int getInitialPoolSize() {
		return getUniJDBCCPMInitPoolSize();
	}

	public void setUniJDBCCPMMaxPoolSize(int poolSize) {
		DSProperties.setProperty("U2_CPM_MAX_POOLSIZE",		new Integer(poolSize).toString());
	}
	public void setU2_CPM_MAX_POOLSIZE(int poolSize) {
		setUniJDBCCPMMaxPoolSize(poolSize);
	}
	public void setU2_cpm_max_poolsize(int poolSize) {
		setUniJDBCCPMMaxPoolSize(poolSize);
	}

	/**
	 * A value of 0 is stored as -1. For example, setMaxPoolSize(0) stores "-1",
	 * getUniJDBCCPMMaxPoolSize returns -1 and getMaxPoolSize returns 0.
	 */
	public void setMaxPoolSize(int poolSize) {
		if (poolSize == 0)
			setUniJDBCCPMMaxPoolSize(-1);
		else 
			setUniJDBCCPMMaxPoolSize(poolSize);
	}

	public int getUniJDBCCPMMaxPoolSize(){
		value = DSProperties.getProperty("U2_CPM_MAX_POOLSIZE");
		if (value == null)
			value = defProp.getProperty("U2_CPM_MAX_POOLSIZE");
		return Integer.parseInt(value);
	}
	public int getU2_CPM_MAX_POOLSIZE(){
		return getUniJDBCCPMMaxPoolSize();
	}
	public int getU2_cpm_max_poolsize(){
		return getUniJDBCCPMMaxPoolSize();
	}

	public int getMaxPoolSize() {
		int tmp = getUniJDBCCPMMaxPoolSize();
		// Turns the stored -1 back into the 0 that setMaxPoolSize accepts.
		if (tmp == -1)
			return 0;
		else
			return tmp;
	}

	public void setUniJDBCCPMMinPoolSize(int poolSize) {
		DSProperties.setProperty("U2_CPM_MIN_POOLSIZE",		new Integer(poolSize).toString());
	}
	public void setU2_CPM_MIN_POOLSIZE(int poolSize) {
		setUniJDBCCPMMinPoolSize(poolSize);
	}
	public void setU2_cpm_min_poolsize(int poolSize) {
		setUniJDBCCPMMinPoolSize(poolSize);
	}

	public void setMinPoolSize(int poolSize) {
		setUniJDBCCPMMinPoolSize(poolSize);
	}

	public int getUniJDBCCPMMinPoolSize(){
		value = DSProperties.getProperty("U2_CPM_MIN_POOLSIZE");
		if (value == null)
			value = defProp.getProperty("U2_CPM_MIN_POOLSIZE");
		return Integer.parseInt(value);
	}

	public int getU2_CPM_MIN_POOLSIZE(){
		return getUniJDBCCPMMinPoolSize();
	}

	public int getU2_cpm_min_poolsize(){
		return getUniJDBCCPMMinPoolSize();
	}

	public int getMinPoolSize() {
		return getUniJDBCCPMMinPoolSize();
	}

	public void setUniJDBCCPMMinAgeLimit(long ageLimit){
		DSProperties.setProperty("U2_CPM_MIN_AGELIMIT",		new Long(ageLimit).toString());
	}
	public void setU2_CPM_MIN_AGELIMIT(long ageLimit){
		setUniJDBCCPMMinAgeLimit(ageLimit);
	}
	public void setU2_cpm_min_agelimit(long ageLimit){
		setUniJDBCCPMMinAgeLimit(ageLimit);
	}

	public long getUniJDBCCPMMinAgeLimit(){
		value = DSProperties.getProperty("U2_CPM_MIN_AGELIMIT");
		if (value == null)
			value = defProp.getProperty("U2_CPM_MIN_AGELIMIT");
		return Long.parseLong(value);
	}
	public long getU2_CPM_MIN_AGELIMIT(){
		return getUniJDBCCPMMinAgeLimit();
	}
	public long getU2_cpm_min_agelimit(){
		return getUniJDBCCPMMinAgeLimit();
	}

	public void setUniJDBCCPMAgeLimit(long ageLimit){
		DSProperties.setProperty("U2_CPM_AGELIMIT",		new Long(ageLimit).toString());
	}
	public void setU2_CPM_AGELIMIT(long ageLimit){
		setUniJDBCCPMAgeLimit(ageLimit);
	}
	public void setU2_cpm_agelimit(long ageLimit){
		setUniJDBCCPMAgeLimit(ageLimit);
	}

	public void setMaxIdleTime(int time) {
		// As with setMaxPoolSize, a time of 0 is stored as -1 in U2_CPM_AGELIMIT, and
		// getMaxIdleTime reports it as 0 again.
		if (time == 0)
			setUniJDBCCPMAgeLimit(-1);
		else 
			setUniJDBCCPMAgeLimit(time);
	}

	public long getUniJDBCCPMAgeLimit(){
		value = DSProperties.getProperty("U2_CPM_AGELIMIT");
		if (value == null)
			value = defProp.getProperty("U2_CPM_AGELIMIT");
		return Long.parseLong(value);
	}
	public long getU2_CPM_AGELIMIT(){
		return getUniJDBCCPMAgeLimit();
	}
	public long getU2_cpm_agelimit(){
		return getUniJDBCCPMAgeLimit();
	}
	public int getMaxIdleTime() {
		// The cast to int cuts off any age limit outside the int range before it is compared with
		// -1.
		int time = (int) getUniJDBCCPMAgeLimit();
		if (time == -1)
			return 0;
		else 
			return time;
	}

	public void setUniJDBCCPMPCRefreshMode(int refreshMode){
		DSProperties.setProperty("U2_CPM_PC_REFRESH_MODE",		new Integer(refreshMode).toString());
	}
	public void setU2_CPM_PC_REFRESH_MODE(int refreshMode){
		setUniJDBCCPMPCRefreshMode(refreshMode);
	}
	public void setU2_cpm_pc_refresh_mode(int refreshMode){
		setUniJDBCCPMPCRefreshMode(refreshMode);
	}

	public int getUniJDBCCPMPCRefreshMode(){
		value = DSProperties.getProperty("U2_CPM_PC_REFRESH_MODE");
		if (value == null)
			value = defProp.getProperty("U2_CPM_PC_REFRESH_MODE");
		return Integer.parseInt(value);
	}
	public int getU2_CPM_PC_REFRESH_MODE() {
		return getUniJDBCCPMPCRefreshMode();
	}
	public int getU2_cpm_pc_refresh_mode() {
		return getUniJDBCCPMPCRefreshMode();
	}

	public void setPropertyCycle(int cycle) throws SQLException {
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED, 
					new Object[] { "setPropertyCycle(int)" });
	}

	public int getPropertyCycle() throws SQLException {
		throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED, 
					new Object[] { "getMaxStatements()" });
	}

	public void setUniJDBCCPMServiceInterval(long interval){
		DSProperties.setProperty("U2_CPM_SERVICE_INTERVAL",		new Long(interval).toString());
	}
	public void setU2_CPM_SERVICE_INTERVAL(long interval){
		setUniJDBCCPMServiceInterval(interval);
	}
	public void setU2_cpm_service_interval(long interval){
		setUniJDBCCPMServiceInterval(interval);
	}

	public long getUniJDBCCPMServiceInterval(){
		value = DSProperties.getProperty("U2_CPM_SERVICE_INTERVAL");
		if (value == null)
			value = defProp.getProperty("U2_CPM_SERVICE_INTERVAL");
		return Long.parseLong(value);
	}
	public long getU2_CPM_SERVICE_INTERVAL(){
		return getUniJDBCCPMServiceInterval();
	}
	public long getU2_cpm_service_interval(){
		return getUniJDBCCPMServiceInterval();
	}

	protected boolean checkIsDirect() {
		if (isDirectChecked)
			return isDirect;
		String tmp = DSProperties.getProperty("PROTOCOLCLASS");
		// The protocol class name is compared without regard to case.
		if (tmp != null && tmp.equalsIgnoreCase("com.informix.jdbc.UniJDBCDirectProtocol"))
		 	isDirect = true;
		isDirectChecked = true;
		return isDirect;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("Not supported.");
	}

}		/* End Class:	UniJDBCConnectionPoolDataSource */
