/*
 * Declares the driver's callable statement, combining its prepared statement with the standard
 * JDBC CallableStatement. It adds methods that register output parameters by index and type
 * (optionally with a type name or scale), report and return registered output parameters, and set
 * a parameter to SQL NULL by type.
 */
package com.rs.u2.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Vector;

public interface UniJDBCCallableStatement extends UniJDBCPreparedStatement,
												  CallableStatement {
     
   public void UniRegisterOutParameter( int parameterIndex ,
                                         int pType ) throws SQLException ;
   
   public void UniRegisterOutParameter( int parameterIndex ,
                                         int pType ,String typeName)
                                         throws SQLException;
   
   public void UniRegisterOutParameter( int parameterIndex ,
                                         int pType,int scale)                                                                          
                                         throws SQLException;
 
   public boolean hasOutParameter() 
                                   				  ;

   /**
    * The Vector is raw, so callers must cast its elements.
    */
   public Vector getOutParameters() 
                                   				  ;

   public void UniSetNull(int parameterIndex, int pType) 
                                         throws SQLException ;
   
   public void UniSetNull(int parameterIndex, int pType ,String pName)
   						 throws SQLException;																					  															

}
