/*
 * Rebuilds a connection pool data source from a JNDI reference. A matching reference carries its
 * properties as text under "CPDSProperties", which are read into a new data source. Any other
 * object or class name, or a missing address, yields null.
 */
package com.rs.u2.jdbcx;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class UniJDBCConnectionPoolDataSourceFactory implements ObjectFactory 
{
	/** Rebuilds a UniJDBCConnectionPoolDataSource from its JNDI reference,
	 *  or returns null if the reference does not describe one.
	 */
	
	public Object getObjectInstance(	Object         refObj,
										Name           name,
										Context        nameCtx,
										Hashtable      env) throws Exception
	{
		Reference ref;
		if(refObj instanceof Reference)
		{
			ref = (Reference)refObj;
			if(ref.getClassName().equals(UniJDBCConnectionPoolDataSource.class.getName()))
			{
					RefAddr refAddr = ref.get("CPDSProperties");
					if(refAddr!=null)
					{
						String propStr = (String)refAddr.getContent();
						// getBytes and the writer's toString both use the platform default
						// charset, so the text round-trips on the same platform.
						ByteArrayInputStream propStream = new ByteArrayInputStream(propStr.getBytes());
						UniJDBCConnectionPoolDataSource cpds = new UniJDBCConnectionPoolDataSource();
						cpds.readProperties(propStream);
						cpds.initLocals();
						return cpds;
					}
			}
		}
		// Returning null tells JNDI this factory cannot build the object.
		return null;
	}
}
