package com.rs.u2.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is the main JDBC manager/driver class. This is
 * an entry point to create connection through its connect method. The 
 * driver is instantiated in the static block and registered with the
 * DriverManager.
 *
 */
public class UniJDBCDriver implements Driver 
{
	/**
	 * Static initializers run in source order. Giving mMsgFactory an initializer at its
	 * declaration would therefore overwrite the instance created here.
	 */
	static 
	{
		try 
		{
			DriverManager.registerDriver(new UniJDBCDriver());
			mMsgFactory = new UniJDBCMsgFactory();
		} 
		catch(SQLException se) 
		{
			System.out.println(se.getMessage());
		}
	}

	private final static int majorVersion = 1;
	private final static int minorVersion = 2;
	
	private static UniJDBCMsgFactory mMsgFactory;

	/**
	 * A default constructor where nothing much is done, however this 
	 * constructor is needed. The static block above creates
	 * this object and registers it with the DriverManager.
	 */
	public UniJDBCDriver()
	{
	}
	
	/**
	 * Check URL syntax, create a property list, check that user and password
	 * are present, then return a new connection.
	 * 
	 *@param url is seemingly in a specific format.
	 *@exception SQLException 
	 *	   if the URL is not accepted or the user or password is missing
	 *@return Connection
	 * 
	*/
	public Connection connect(String url, Properties info) throws SQLException 
	{

		// checkURL returns null for a URL that is not jdbc:rs-u2. It throws for a rs-u2 URL with a
		// missing or bad host, port or account.
		Properties p = checkURL(url);
		if(p != null) 
		{	
			// Override properties in URL by those passed in.
			Properties pOverride = new Properties();
			pOverride.putAll(p);
			for (String key : info.stringPropertyNames())
				pOverride.put(key, info.getProperty(key));
			// Both must be present, but either may be an empty string.
			String user = pOverride.getProperty("user"); 
			String password = pOverride.getProperty("password");
			if(user != null && password != null) 
			{
				UniJDBCConnection conn = null;
				conn = new UniJDBCConnectionImpl(url, pOverride);
				return conn;
			}
			else 
			{
				throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);
			}
		}
		else
		{
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_BAD_CONNECTION_URL);
		}
	}
	
	public boolean acceptsURL(String url) throws SQLException 
	{
		// Also throws, rather than returning false, when a rs-u2 URL is malformed.
		return (checkURL(url) == null ? false : true);
	}

	private Properties checkIpv6URL(String url) throws SQLException {
		Properties p = new Properties();
		String host = null;
        int port = -1;
        String account = null;

		if(!stringUtil.startsWithIgnoreCase(url, "jdbc:rs-u2://")) {
			return null;
		}

		int indexOfStartSquareBracket = url.indexOf('[');
		int indexOfClosingSquareBracket = url.indexOf(']');
		host = url.substring(indexOfStartSquareBracket, indexOfClosingSquareBracket+1);
		// The port is required in this form, and ':' must directly follow ']'.
		if(url.charAt(indexOfClosingSquareBracket+1) != ':') {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_PORTNUM);
		}

		int pos = url.indexOf('?');
        if(pos < 0) {
            pos = url.indexOf(';');
        }
        StringTokenizer st;
        if(pos > 0) {
            st = new StringTokenizer(url.substring(indexOfClosingSquareBracket+2, pos), ":");
        } else {
            st = new StringTokenizer(url.substring(indexOfClosingSquareBracket+2), ":");
        }
		
        String strbuf = st.nextToken();
        int slash_int = strbuf.indexOf('/');
        if (slash_int < 0) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_ACCT);
		}
        String portstr = strbuf.substring(0, slash_int);
        try {
          port = Integer.parseInt(portstr);
        } catch (NumberFormatException ne) {
			  throw mMsgFactory.createException(UniJDBCErrorTokens.SS_BAD_PORTNUM);
        }
        account = strbuf.substring(slash_int + 1);
        // Colons inside the account were split off by the tokenizer, so they are joined back in.
        while (st.hasMoreTokens()) {
			account = account + ":" + st.nextToken();
		}

		p.put("host", host);
        if (port >= 0) {
            p.put("port", new Integer(port).toString());
        }
        p.put("account", account);
        
        if(pos < 0) {
			p.put("nlsmap", "NONE");
			return p;
        }
        st = new StringTokenizer(url.substring(pos + 1), ";");
        while(st.hasMoreTokens()) {
			strbuf = st.nextToken();
            pos = strbuf.indexOf('=');
            // Entries without '=' or with an empty name are skipped. Names are lowercased and
            // values kept as given.
            if(pos > 0) {
				String propName = strbuf.substring(0, pos);
                String propValue = strbuf.substring(pos + 1);
                p.put(propName.toLowerCase(), propValue);
            }
		}
		// the nls map is NONE here too, as for the IPv4 form
		p.put("nlsmap", "NONE");
      return(p);
		
	}
	
	private Properties checkURL(String url) 
		throws SQLException 
	{
	  // Any URL holding both '[' and ']' takes the IPv6 path, wherever the brackets appear.
	  if(url.indexOf(':') == -1)
	    return(null);
	  else if(url.indexOf('[') != -1 && url.indexOf(']') != -1) { // ipv6 address
		return(checkIpv6URL(url));
	  }
		
	  int pos = url.indexOf('?');	// see if there are any connect properties
	  if (pos < 0) {
		pos = url.indexOf(';');
	  }
	  StringTokenizer st;
	  if (pos > 0) {
		st = new StringTokenizer(url.substring(0, pos), ":");
	  } else {
		st = new StringTokenizer(url, ":");
	  }
	  // Returning null here means "not this driver's URL". Only after the protocol matches do
	  // malformed parts throw.
	  if (!st.nextToken().equalsIgnoreCase("jdbc")) {
		return(null);
	}
    if(!st.hasMoreTokens())
		  return(null);
    if(!st.nextToken().equalsIgnoreCase(UniJDBCConnection.PROTOCOL_NAME)) {
	    return(null);
    }
    if(!st.hasMoreTokens()) {
	    throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_HOSTNAME);
    }
    
    String strbuf = st.nextToken();
    String dsname = null;
    String host = null;
    int port = -1;
    String account = null;
    if (strbuf.startsWith("//")) {	// jdbc:rs-u2://HOST:PORT/ACCOUNT
        host = strbuf.substring(2);
        strbuf = host;
    } else {	// jdbc:rs-u2:DSNAME/ACCOUNT
        dsname = strbuf;
    }
    int slash_int = strbuf.indexOf('/');
    if (slash_int < 0) {
        if(!st.hasMoreTokens()) {
		    throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_PORTNUM);
        }
        strbuf = st.nextToken(); //PORT/ACCOUNT
        slash_int = strbuf.indexOf('/');
        if (slash_int < 0) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_ACCT);
        }
        String portstr = strbuf.substring(0, slash_int);
        try {
            port = Integer.parseInt(portstr);
        } catch (NumberFormatException ne) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_BAD_PORTNUM);
        }
        account = strbuf.substring(slash_int + 1);
    } else {
        if (host != null) {
            host = strbuf.substring(0,slash_int);
        } else {
            dsname = strbuf.substring(0, slash_int);
        }
        account = strbuf.substring(slash_int + 1);
    }
    // An account containing ':' is rebuilt from the remaining tokens. For example, "//h:4000/A:B"
    // gives account "A:B".
    while (st.hasMoreTokens()) {
		account = account + ":" + st.nextToken();
	}
	
    Properties p = new Properties();
    if (host != null)	p.put("host", host);
    else p.put("odbcdsn", dsname);
    if (port >= 0) {
        p.put("port", new Integer(port).toString());
    }
    p.put("account", account);
    if(pos < 0) { //no connect props
	    p.put("nlsmap", "NONE");
	    return(p);
    }
	    
    st = new StringTokenizer(url.substring(pos + 1), ";");
    while(st.hasMoreTokens()) {
		strbuf = st.nextToken();
		pos = strbuf.indexOf('=');
	  	if(pos > 0) {
			String propName = strbuf.substring(0, pos);
	  		String propValue = strbuf.substring(pos + 1);
		  	p.put(propName.toLowerCase(), propValue);
	  	}
	} 
	
	// we will set the nls map to none regardless of what's the default or what is passed in the url
	p.put("nlsmap", "NONE");
    return(p);
  }

	public int getMajorVersion() 
	{
		return majorVersion;
	}
	
	public int getMinorVersion() 
	{
		return minorVersion;
	}
	
	public static int getMajorMinorVersion() 
	{
		// 1 * 100 + 2 = 102.
		return majorVersion * 100 + minorVersion;
	}	
	public boolean jdbcCompliant() 
	{
		return true;
	}

	/**
	 * Lists only user and password, with no values. The url and info arguments are not read.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) 
		throws SQLException 
	{
		String[] propertyNames = new String[] {
			UniJDBCConnection.PROPERTY_USER,
			UniJDBCConnection.PROPERTY_PASSWORD
        	};
        
        DriverPropertyInfo[] dpi = new DriverPropertyInfo[propertyNames.length];
        int i = 0;
        while (i < propertyNames.length) {
            dpi[i] = new DriverPropertyInfo(propertyNames[i++].toLowerCase(), null);
        }

        return dpi;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Not supported.");
	}
}
