/*
 * Keeps the settings of a data source as string entries in a Properties map. Typed getters and
 * setters convert the values, and for several keys the getters fall back to a shared table of
 * defaults when the key is absent. Many settings can be reached under more than one accessor name,
 * and the variant names simply delegate to the main accessor. A message factory used to build
 * SQLExceptions is cached and rebuilt after the language, the country or the property set changes.
 * Credentials are mirrored in transient fields that initLocals loads from the map and that
 * checkUserAndPasswd compares or adopts.
 */
package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCMsgFactory;
import com.rs.u2.jdbc.UniJDBCProperties;
import com.rs.u2.jdbc.UniJDBCErrorTokens;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

public abstract class UniJDBCCoreDataSource implements Serializable {

    private PrintWriter logWriter = null;
	/**
	 * Live settings map. getDsProperties hands out this same object, so callers that write to it
	 * change what later getters read and what writeProperties stores.
	 */
	protected Properties DSProperties=null;
    protected String value=null;
	/**
	 * Transient copies of the credentials, so a deserialized instance starts with both null until
	 * initLocals reloads them from the map. checkUserAndPasswd reads these fields, not the map.
	 */
	protected transient String user=null;
	protected transient String password=null;
    /**
     * Shared defaults that getters consult only when a key is missing. They are never copied into
     * DSProperties, so writeProperties stores only values that were set explicitly.
     */
    private static Properties defProp =null;
    /**
     * Starts true so that the constructor's getMsgFactory call builds the first factory. Setters
     * that can affect the locale set it again so that the next call rebuilds the factory.
     */
    private transient boolean mLocaleChanged = true;
    protected transient UniJDBCMsgFactory mMsgFactory = null;

    static {
        defProp = new UniJDBCProperties();
        defProp.setProperty("logintimeout","0");
        defProp.setProperty("port","31438");
        defProp.setProperty("tracelevel","0");
        defProp.setProperty("dbmstype","UNIVERSE");
		defProp.setProperty("network","TCP/IP");
        defProp.setProperty("service","uvserver");
		defProp.setProperty("proxyport","31448");
    }

	public UniJDBCCoreDataSource(){	
		DSProperties = new UniJDBCProperties();
		// Builds the initial factory. With no language or country in the fresh map this gives the
		// default-locale factory, so mMsgFactory is non-null before any exception is created.
		getMsgFactory();
	}

	/**
	 * A stored value that is not a decimal integer makes Integer.parseInt throw
	 * NumberFormatException. For example, after setLoginTimeout(30) the map holds "30" and this
	 * returns 30; with no entry the default "0" gives 0.
	 */
	public int getLoginTimeout(){
		// if not set, fall back to the default
        String timeout = DSProperties.getProperty("logintimeout");
		if (timeout==null)
            return Integer.parseInt(defProp.getProperty("logintimeout"));
		return Integer.parseInt(timeout);
	}

	public int getlOGINTIMEOUT()
	{ return getLoginTimeout();}

	public int getLogintimeout()
	{ return getLoginTimeout(); }

	public void setLoginTimeout(int timeout){DSProperties.setProperty("logintimeout",(new Integer(timeout)).toString());}

	public void setlOGINTIMEOUT(int timeout)
	{ setLoginTimeout(timeout); }

	public void setLogintimeout(int timeout)
	{ setLoginTimeout(timeout); }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

	public Properties getDsProperties(){
		return DSProperties;
	}
	
	/**
	 * Marks the locale as changed whatever the name is, since the name may be "language" or
	 * "country". value.toString() throws NullPointerException when value is null.
	 */
	public void addProp(String name, Object value){
		mLocaleChanged = true;
		DSProperties.remove(name);
		DSProperties.setProperty(name,value.toString());
	}
	
	public Object getProp(String name){
		return DSProperties.getProperty(name);
	}
	
	public void writeProperties(OutputStream fos)
	throws IOException
	{DSProperties.store(fos,"Properties for DS");}

	/**
	 * load adds to the current entries, replacing keys that appear in the stream and keeping the
	 * rest. The flag is set because the stream may bring new language or country values.
	 */
	public void readProperties(InputStream fis)
	throws IOException
	{mLocaleChanged = true; DSProperties.load(fis);}

	public void removeProperty(String name){
		if (DSProperties.getProperty(name)!=null){
			DSProperties.remove(name);
		}	
	}

	public String getDataSourceName()
	{return DSProperties.getProperty("dsname");}

	public String getdSNAME()
	{ return getDataSourceName(); }

	public String getDsname()
	{ return getDataSourceName(); }

	public void setDataSourceName(String cpdsName)
	{DSProperties.setProperty("dsname",cpdsName);}

	public void setDsname(String cpdsName)
	{ setDataSourceName(cpdsName); }

	public String getDescription()
	{return DSProperties.getProperty("dsdesc");}

	public String getdSDESC()
	{ return getDescription(); }

	public String getDsdesc()
	{ return getDescription(); }

	public void setDescription(String dsDesc)
	{DSProperties.setProperty("dsdesc",dsDesc);}

	public void setdSDESC(String dsDesc)
	{ setDescription(dsDesc); }

	public void setDsdesc(String dsDesc)
	{ setDescription(dsDesc); }

	public String getServerHost()
	{return DSProperties.getProperty("host");}

	public String gethOST()
	{ return getServerHost(); }

	public String getHost()
	{ return getServerHost(); }

	public void setServerHost(String Host)
	{DSProperties.setProperty("host",Host);}

	public void sethOST(String Host)
	{ setServerHost(Host); }

	public void setHost(String Host)
	{ setServerHost(Host); }

	/**
	 * Uses the same fallback as getLoginTimeout: with no "port" entry it parses the shared default
	 * instead.
	 */
	public int getServerPort() {
        String port = DSProperties.getProperty("port");
		if (port==null) 
            return Integer.parseInt(defProp.getProperty("port"));
		return Integer.parseInt(port);
	}

	public int getpORT()
	{ return getServerPort(); }

	public int getPort()
	{ return getServerPort(); }

	public void setServerPort(int Port)
	{DSProperties.setProperty("port",(new Integer(Port)).toString());}

	public void setpORT(int Port)
	{ setServerPort(Port); }

	public void setPort(int Port)
	{ setServerPort(Port); }

	public String getAccount()
	{return DSProperties.getProperty("account");}

	public String getaCCOUNT()
	{ return getAccount(); }

	public void setAccount(String Account)
	{DSProperties.setProperty("account",Account);}

	public void setaCCOUNT(String Account)
	{ setAccount(Account); }

	protected String getODBCDSName() {
        return DSProperties.getProperty("odbcdsn");
	}
  
	protected void setODBCDSName(String odbcdsn) {
		DSProperties.setProperty("odbcdsn",odbcdsn);
	}
	  
	protected String getODBCConfigURL(){
		return DSProperties.getProperty("configurl");
	}
	  
	protected void setODBCConfigURL(String odbcdsn) {
		DSProperties.setProperty("configurl",odbcdsn);
	}

	/**
	 * Returns any explicitly stored value as it is, without checking it; the default is used only
	 * when the key is absent.
	 */
	public String getDBMSType()
	{
               String dbtype = DSProperties.getProperty("dbmstype");
               if (dbtype == null)
                    return defProp.getProperty("dbmstype");
               return dbtype;
       }

	public String getdBMSTYPE()
	{ return getDBMSType(); }

	public String getDbmstype()
	{ return getDBMSType(); }

	public void setDBMSType(String dbmsType)
	{DSProperties.setProperty("dbmstype",dbmsType);}

	public void setdBMSTYPE(String dbmsType)
	{ setDBMSType(dbmsType); }

	public void setDbmstype(String dbmsType)
	{ setDBMSType(dbmsType); }

	public String getNetworkType()
	{
               String nwtype = DSProperties.getProperty("network");
               if (nwtype == null)
                      return defProp.getProperty("network");
               return nwtype;
       }

	public String getnETWORK()
	{ return getNetworkType(); }

	public String getNetwork()
	{ return getNetworkType(); }

	public void setNetworkType(String networkType)
	{DSProperties.setProperty("network",networkType);}

	public void setnETWORK(String networkType)
	{ setNetworkType(networkType); }

	public void setNetwork(String networkType)
	{ setNetworkType(networkType); }

	public String getService()
	{
               String serv = DSProperties.getProperty("service");
	       if (serv == null)
                      return defProp.getProperty("service");
               return serv;
       }

	public String getsERVICE()
	{ return getService(); }

	public void setService(String Service)
	{DSProperties.setProperty("service",Service);}

	public void setsERVICE(String Service)
	{ setService(Service); }

	protected String getLanguage()
	{return DSProperties.getProperty("language");}

	protected void setLanguage(String Language)
	{
        mLocaleChanged = true;
        DSProperties.setProperty("language",Language);
    }

	protected String getCountry()
	{return DSProperties.getProperty("country");}

	protected void setCountry(String Country)
	{
        mLocaleChanged = true;
        DSProperties.setProperty("country",Country);
    }

	public String getPassword()
	{return DSProperties.getProperty("password");}
	
	public String getpASSWORD()
	{ return getPassword(); }
	
	/**
	 * Properties rejects null values, so passing null throws NullPointerException after the
	 * transient field has already been assigned.
	 */
	public void setPassword(String Password) {
        password=Password;
		DSProperties.setProperty("password",Password);		
	}

	public void setpASSWORD(String Password)
	{ setPassword(Password); }

	public String getUser()
	{return DSProperties.getProperty("user");}
	
	public String getuSER()
	{ return getUser(); }
	
	public void setUser(String User)
	{
    user=User;
		DSProperties.setProperty("user",User);
  }


	public void setuSER(String User)
	{ setUser(User); }

	  /**
	   * A missing tracelevel is replaced by the default before parsing, so parseInt can only throw
	   * on a stored non-numeric value.
	   */
	  public int getTraceLevel(){
       	   String m_level = DSProperties.getProperty("tracelevel");
		if (m_level==null) m_level = defProp.getProperty("tracelevel");
       	   return Integer.parseInt(m_level);
  	  }

	  public void setTraceLevel(int level){
		DSProperties.setProperty("tracelevel",(new Integer(level)).toString());	
	  }

	  public String getTraceFile(){
       	   return DSProperties.getProperty("tracefile");
  	  }

	  public void setTraceFile(String tracefile){
		DSProperties.setProperty("tracefile",tracefile);
	  }

	/**
	 * Only the exact lowercase string "true" counts as enabled; "TRUE", "yes" or a missing entry
	 * all return false.
	 */
	public boolean getSSL() {
        String ssl =DSProperties.getProperty("ssl");
        if (ssl!=null)
            if (ssl.equals("true"))  
                return true;
        return false;
    }
    	
    public boolean getsSL() {
        return getSSL();
    }
    
	public boolean getSsl() {
        return getSSL();
    }
	
	/**
	 * Always writes an explicit entry, so after setSSL(false) the key is present with the value
	 * "false" rather than removed.
	 */
	public void setSSL(boolean enable){
		if (enable) DSProperties.setProperty("ssl","true");
        else DSProperties.setProperty("ssl","false");
	}
	
    public void setsSL(boolean enable) {
        setSSL(enable);
    }
	public void setSsl(boolean enable) {
            setSSL(enable);
    }	
	
	// THESE APPLY TO SSL
	
	public String getKeystore()	{
        return DSProperties.getProperty("keystore");
    }
    
    public String getkEYSTORE(){ 
        return getKeystore(); 
    }
	
	public void setKeystore(String Object){
		DSProperties.setProperty("keystore",Object);
    }
    
    public void setkEYSTORE(String Object){
        setKeystore(Object); 
    }
	
	public String getKeystorePwd()	{
        return DSProperties.getProperty("keystorePwd");
    }
    
    public String getkEYSTOREPWD(){ 
        return getKeystorePwd(); 
    }
    
    public String getKeystorepwd(){ 
        return getKeystorePwd(); 
    }
	
	public void setKeystorePwd(String Object){
		DSProperties.setProperty("keystorePwd",Object);
    }
    
    public void setkEYSTOREPWD(String Object){
        setKeystorePwd(Object); 
    }
    
    public void setKeystorepwd(String Object){
        setKeystorePwd(Object); 
    }
	
	
	public String getTruststore()	{
        return DSProperties.getProperty("truststore");
    }
	
	public String gettRUSTSTORE(){ 
        return getTruststore();
    }
    
    public void setTruststore(String Object){
        DSProperties.setProperty("truststore",Object);
    }
    
    public void settRUSTSTORE(String Object){
        setTruststore(Object);
    }

    public String getCipherSuites(){
        return DSProperties.getProperty("cipherSuites");
    }
    
    public String getcIPHERSUITES(){
        return getCipherSuites();
    }
    
    public String getCiphersuites(){
        return getCipherSuites();
    }
    
    public void setCipherSuites(String Object){
        DSProperties.setProperty("cipherSuites",Object);
    }
    
    public void setcIPHERSUITES(String Object){
        setCipherSuites(Object);
    }
    
    public void setCiphersuites(String Object){
        setCipherSuites(Object);
    }

	
//THE CODE BELOW IS FOR THE PROXY	

	public String getProxyHost() {
        return DSProperties.getProperty("proxyhost");
    }
	public String getpROXYHOST() {
	return getProxyHost();
    }
	
    public String getProxyhost() {
        return getProxyHost();
    }

	public void setProxyHost(String host) {
		DSProperties.setProperty("proxyhost",host);
		
	}
	
    public void setpROXYHOST(String host) {
   		setProxyHost(host);
   	}	
	
	public void setProxyhost(String host) {
   		setProxyHost(host);
   	}	

	/**
	 * Falls back to the shared default proxy port when no entry is stored, then parses it like
	 * getServerPort.
	 */
	public int getProxyPort() {
       	   String m_port = DSProperties.getProperty("proxyport");
		if(m_port==null) m_port=defProp.getProperty("proxyport");
       	   return Integer.parseInt(m_port);
  	  }

	  public int getpROXYPORT() {
          return getProxyPort();    
      }
	  
	  public int getProxyport() {
          return getProxyPort();   
      }

	  public void setProxyPort(int port) {
		    DSProperties.setProperty("proxyport",(new Integer(port)).toString());	
	  }

      public void setpROXYPORT(int port) {
    	    setProxyPort(port);
      }	
	
      public void setProxyport(int port) {
    	    setProxyPort(port);
      }	

      public String getProxyToken() {
          return DSProperties.getProperty("proxytoken");
      }

      public String getpROXYTOKEN() {
    	  return getProxyToken();
      }

      public String getProxytoken() {
    	  return getProxyToken();
      }

       public void setProxyToken(String token) {
    	  DSProperties.setProperty("proxytoken",token);
  	   }

       public void setpROXYTOKEN(String token) {
  		  setProxyToken(token);
   	   }

       public void setProxytoken(String token) {
      	  setProxyToken(token);
       }

     public void setUd72_columnlabel(String label)
     {
       DSProperties.setProperty("ud72_columnlabel",label);
     }

     public String getUd72_columnlabel()
     {
        return DSProperties.getProperty("ud72_columnlabel");
     }
	
     public void setWalletId(String walletId) {
         DSProperties.setProperty("walletid",walletId);
     }
     public String getWalletId() {
         return DSProperties.getProperty("walletid");
     }
     
         public void setWalletPassword(String walletPassword) {
             DSProperties.setProperty("walletpass",walletPassword);
         }
         public String getWalletPassword() {
             return DSProperties.getProperty("walletpass");
         }



	// Validates the given credentials against the configured ones; adopts them if none are configured
 	  void checkUserAndPasswd(String tuser, String tpassword) throws SQLException {
    	
		// Both supplied values must be non-null; otherwise the else branch throws
		// SS_MISSING_USERNAME_PASSWORD.
		if ((tuser != null) && (tpassword != null))
		{
					  // Having exactly one of the stored credentials set counts as an incomplete
					  // configuration and fails the same way as missing input.
					  if(((user != null) && (password == null)) || ((user == null) && (password != null)))
						  throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);

					  if ((tuser != null) && (tpassword != null) && (user != null) && (password != null))
					  {
							 // compareTo returns 0 only for equal strings, so this is an exact,
							 // case-sensitive match on both values.
							 if ((user.compareTo(tuser) != 0) || (password.compareTo(tpassword) != 0))
								 throw mMsgFactory.createException(UniJDBCErrorTokens.SS_WRONG_USER_PASSWD);
					  }


					  // With nothing stored, the first supplied pair is adopted into both the
					  // fields and the map. For example, with stored null/null, a call with
					  // ("a","b") stores a/b, and a later call with ("a","c") then throws
					  // SS_WRONG_USER_PASSWD.
					  if ((user == null) && (password == null))
					  {
						  setUser(tuser);
						  setPassword(tpassword);
					  }
		            
		}
		else
		{
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);
		}
	}

    /**
     * Copies user and password from the map into the transient fields and makes sure a message
     * factory exists. It is needed after properties are loaded from a stream, which bypasses the
     * setters that normally fill the fields.
     */
    void initLocals() 
	{
		user = getUser();
		password = getPassword();
        getMsgFactory();
	}


    // the transient message factory is built again when the data source is deserialized
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back with default values, so the flag would be false and
        // mMsgFactory null. Forcing the flag to true makes getMsgFactory rebuild the factory
        // instead of returning null.
        mLocaleChanged = true;
        getMsgFactory();
    }

    protected UniJDBCMsgFactory getMsgFactory() {
        if (mLocaleChanged == false) {
            // if the locale has not changed (or it has
            // already been set, regardless of whether
            // or not it changed), then just return the
            // message factory
            return mMsgFactory;
        }
        String language = getLanguage();
        String country = getCountry();
        // A locale is used only when both parts are present. For example, language "fr" with no
        // country falls back to the default-locale factory.
        if ((language != null) && (country != null)) {
            mMsgFactory = new UniJDBCMsgFactory(new Locale(language, country));
        } else {
            mMsgFactory = new UniJDBCMsgFactory();
        }
        // Cleared so that later calls reuse this factory until a setter or a property load marks
        // the locale as changed again.
        mLocaleChanged = false;
        return mMsgFactory;
    }

}
