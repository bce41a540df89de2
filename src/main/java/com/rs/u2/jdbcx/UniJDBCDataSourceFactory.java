/*
 * Rebuilds a UniJDBCDataSource from a naming Reference whose "DSProperties" address holds text
 * written by writeProperties, and returns null for any other object or class name. Instances are
 * cached by that exact text, so references with identical property text share one data source.
 */
package com.rs.u2.jdbcx;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class UniJDBCDataSourceFactory implements ObjectFactory {
	private static Hashtable DScache = null;
	private static final int MAX_DS_ENTRY = 89; //Initial capacity of the cache

	// Constructs the UniJDBCDataSource object of the same configuration from the Datasource Reference
	public Object getObjectInstance(Object ref,Name name,Context ctx,Hashtable env) throws Exception{

		if (!(ref instanceof Reference)) {
			return null;
		}

		Reference r = (Reference)ref;

		if (!r.getClassName().equals((UniJDBCDataSource.class).getName())) {
        		return null;
		}	

		RefAddr addr = r.get("DSProperties");
		if (addr != null) {
			String key = (String)addr.getContent();

			ByteArrayInputStream is = new ByteArrayInputStream(key.getBytes());
			
			// Instantiate new datasource
			UniJDBCDataSource DS = null;
			
			// The class lock makes lookup, creation and insertion one step for each key.
			// readProperties must run before initLocals and getCPM, because they read user,
			// password and dsname from the loaded map.
			synchronized (UniJDBCDataSourceFactory.class) {
				if (DScache == null) DScache = new Hashtable(MAX_DS_ENTRY);
				DS = (UniJDBCDataSource) DScache.get(key);
				if (DS == null) {
					DS =  new UniJDBCDataSource();
					DS.readProperties(is);
					DS.initLocals();
					DS.getCPM();
					DScache.put(key,DS);
				}
			}

			return DS;
		}	

		return null;
		
	
	}// getObjectInstance()

}//class
