package com.rs.u2.jdbcx;

import com.rs.u2.jdbc.UniJDBCMsgFactory;
import com.rs.u2.jdbc.UniJDBCTrace;
import com.rs.u2.jdbc.UniJDBCErrorTokens;

import java.sql.SQLException;

import javax.naming.InitialContext;

public class UniJDBCConnectionPoolManager
{
   private UniJDBCConnectionPoolDataSource cpds;
   private UniJDBCConnectionEventListener connectionListener = null;
   private UniJDBCTrace cpmTrace = null;
   private UniJDBCMsgFactory mMsgFactory = new UniJDBCMsgFactory();
   private String cpdsName = null;

   private Pool pool = new Pool(this);
   private PoolServiceThread poolService = null;
   private long serviceInterval = 100;
   private long ageLimit = -1, minAgeLimit = -1;
   private int initialPoolSize = 0, maxConnections = -1, maxPoolSize = 50, minPoolSize = 0;

   private String DSuser, DSpassword;
   private boolean isDirectConnect = false;


    /**
      Creates a pool manager for the UniJDBCConnectionPoolDataSource bound
      under the given JNDI name.
     *
     * @param cpdsName a String representing the name of javax.sql.DataSource object
      */
   public UniJDBCConnectionPoolManager(String cpdsName) throws java.sql.SQLException
   {
      this.cpdsName=cpdsName;
      UniJDBCConnectionPoolDataSource tempDs = null ;

      cpds=tempDs;
      try
      {
         // A failed lookup, including one that binds another type (ClassCastException), is
         // reported as SS_SYSINTRL by the default message factory, because cpds was never set.
         cpds=(UniJDBCConnectionPoolDataSource) new InitialContext().lookup(this.cpdsName);
	 cpmTrace = getCPMTrace();
         mMsgFactory = cpds.getMsgFactory();
      }
      catch (Exception  ex)
      {
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL, new Object[] {ex.toString() });
      }

      getNcheckProperties();

      connectionListener = new UniJDBCConnectionEventListener();
      connectionListener.setParent(this);

      isDirectConnect = cpds.checkIsDirect();

      // trace the age limits for direct connections
      if( isDirectConnect )
      {
         if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
            cpmTrace.writeTrace("UniJDBCConnectionPoolManager: cpdds MinAge " + cpds.getUniJDBCCPMMinAgeLimit());

         if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
            cpmTrace.writeTrace("UniJDBCConnectionPoolManager: cpds age " + cpds.getUniJDBCCPMAgeLimit());

      }

      // Register a shutdown hook through reflection, so a runtime without
      // Runtime.addShutdownHook() only gets a trace message.
      try
      {
         // The hook is added through reflection, so a runtime without addShutdownHook(Thread)
         // raises NoSuchMethodException and gets only a trace line. Any other failure aborts
         // construction.
         Class runtimeClazz=java.lang.Runtime.class;
         Class[] args11= new Class[1];
         args11[0]=Class.forName("java.lang.Thread");
         java.lang.reflect.Method hookMethod=runtimeClazz.getMethod("addShutdownHook",args11);
         Object[] args22 = new Object[1];
         args22[0] = new PoolShutdownThread(this);
         hookMethod.invoke(Runtime.getRuntime(),args22);
      }
      catch (NoSuchMethodException noMethodError)
      {
        if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
           cpmTrace.writeTrace("UniJDBCConnectionPoolManager: NO shutdownThread() registered");
      }
      catch (Exception ex)
      {
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL, new Object[] {ex.toString() });
      }

      // Without a minimum pool size or an age limit no service thread exists, and poolService
      // stays null, so notifyPoolService() is never reached.
      if (minPoolSize > 0 || ageLimit > 0 )
      {
         poolService = new PoolServiceThread(this, ageLimit);
      }

   }

   /**
   * Creates a pool manager for the given UniJDBCConnectionPoolDataSource.
   */
   public UniJDBCConnectionPoolManager(UniJDBCConnectionPoolDataSource cpds) throws java.sql.SQLException
   {
      this.cpds=null;
      try
      {
         this.cpds=cpds;
         cpmTrace = getCPMTrace();
         // A null cpds throws NullPointerException here, and it is reported as SS_SYSINTRL.
         mMsgFactory = this.cpds.getMsgFactory();
      }
      catch (Exception  ex)
      {
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL, new Object[] {ex.toString() });
      }

      getNcheckProperties();

      connectionListener = new UniJDBCConnectionEventListener();
      connectionListener.setParent(this);

      isDirectConnect = this.cpds.checkIsDirect();

      // trace the age limits for direct connections
      if( isDirectConnect )
      {
         if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
            cpmTrace.writeTrace("UniJDBCConnectionPoolManager: cpdds MinAge " + this.cpds.getUniJDBCCPMMinAgeLimit());

         if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
            cpmTrace.writeTrace("UniJDBCConnectionPoolManager: cpds age " + this.cpds.getUniJDBCCPMAgeLimit());

      }

      // Register a shutdown hook through reflection, so a runtime without
      // Runtime.addShutdownHook() only gets a trace message.
      try
      {
         Class runtimeClazz=java.lang.Runtime.class;
         Class[] args11= new Class[1];
         args11[0]=Class.forName("java.lang.Thread");
         java.lang.reflect.Method hookMethod=runtimeClazz.getMethod("addShutdownHook",args11);
         Object[] args22 = new Object[1];
         args22[0] = new PoolShutdownThread(this);
         hookMethod.invoke(Runtime.getRuntime(),args22);
      }
      catch (NoSuchMethodException noMethodError)
      {
        if (cpmTrace != null && cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
           cpmTrace.writeTrace("UniJDBCConnectionPoolManager: NO shutdownThread() registered");
      }
      catch (Exception ex)
      {
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL, new Object[] {ex.toString() });
      }

      if (minPoolSize > 0 || ageLimit > 0 )
      {
         poolService = new PoolServiceThread(this, ageLimit);
      }
   }


   /******************************************************************/

   // Validate may be a bit overkill, as most defaults are good
   private void getNcheckProperties() throws java.sql.SQLException
   {
      DSuser = cpds.getUser();
      DSpassword = cpds.getPassword();
      maxConnections = cpds.getUniJDBCCPMMaxConnections();
      initialPoolSize = cpds.getUniJDBCCPMInitPoolSize();
      maxPoolSize = cpds.getUniJDBCCPMMaxPoolSize();
      minPoolSize = cpds.getUniJDBCCPMMinPoolSize();

      minAgeLimit = cpds.getUniJDBCCPMMinAgeLimit();
      ageLimit = cpds.getUniJDBCCPMAgeLimit();

      // service interval is in milliseconds
      serviceInterval = cpds.getUniJDBCCPMServiceInterval();
      boolean isSSL = cpds.getSSL();

      int uniJDBCCPMPCRefreshMode = cpds.getUniJDBCCPMPCRefreshMode();
      // Multiply our seconds by 1000 to make millis.. if positive
      if (ageLimit > 0)
         ageLimit *= 1000;
      if (minAgeLimit > 0)
         minAgeLimit *= 1000;

      // -1 means unlimited for maxConnections, maxPoolSize and both age limits. Initial and
      // minimum sizes must fit under any set maximum. Refresh modes 2 and 10 are rejected when SSL
      // is on.
      if (maxConnections < -1 || maxPoolSize < -1 || minPoolSize < 0 || initialPoolSize < 0 || ageLimit < -1
          || minAgeLimit < -1  || serviceInterval < 0 || 
          (maxPoolSize != -1 && maxPoolSize < minPoolSize)
          || (maxConnections != -1 && maxConnections < initialPoolSize)
          || (maxPoolSize != -1 && maxPoolSize < initialPoolSize)
          || (isSSL &&  ( (uniJDBCCPMPCRefreshMode == 2) || (uniJDBCCPMPCRefreshMode == 10))))
      {
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CPM_INVALID_PARAM);
      }

   }

   /**
    * Returns null if the trace settings cannot be read or applied. Every caller checks for null
    * before tracing.
    */
   private UniJDBCTrace getCPMTrace()
   {
      UniJDBCTrace trace = null;
      try
      {
         String fname = cpds.getTraceFile();
         int lev = cpds.getTraceLevel();

         trace = new UniJDBCTrace();
         trace.setLevel(lev);
	 trace.setTraceFile(fname);

      }
      catch (Exception ex)
      {
         trace = null;
      }
      return trace;
   }

   /******************************************************************/

   // No param version for the DataSource, if the user wants default
   // user/password
   public java.sql.Connection getConnection () throws java.sql.SQLException
   {
      // The no-argument form works only if the data source supplies both a default user and a
      // default password.
      if (DSuser == null || DSpassword == null)
         throw mMsgFactory.createException(UniJDBCErrorTokens.SS_MISSING_USERNAME_PASSWORD);

      return getConnection(DSuser, DSpassword);
   }

   /**
     Retrieves a connection from the pool if avaiable, checking for
     connectivity if necessary, and returns to user.<p>
    *
    * @param user a String representing a user name
    * @param password a String representing a user password
    *
    * @exception SQLException UNI or Remote server exception related error
    */
   public java.sql.Connection getConnection (String user, String password) throws java.sql.SQLException
   {
      UniJDBCPooledConnection pooledConn;
      boolean checkAlive;

      // Credentials are checked before any pooled connection is reused or created.
      cpds.checkUserAndPasswd(user, password);

      while (true)
      {
         checkAlive = true;

         while ((pooledConn = pool.remove() ) == null)
         {
            try
            {
               pooledConn = 
                (UniJDBCPooledConnection) cpds.getPooledConnection(user, password, connectionListener);
               checkAlive = false;
            }
            catch (SQLException e)
            {
               // Emulate wait() like behavior till a connection can be serviced.
               if ((e.getErrorCode() == UniJDBCErrorTokens.SS_EXCEED_MAX_CONN))
               {
                  try
                  {
	             // Wait longer in case the Refresh thread needs to run
                     if (cpds.getRefreshConnectionCount() == 0)
                        Thread.currentThread().sleep( serviceInterval * 10 );
	             else
                        Thread.currentThread().sleep( serviceInterval );
                  }
                  catch ( InterruptedException interEx) {} // eat this exception

                  pooledConn = pool.remove();
               }
            
               // Rethrows only if no connection was obtained and getRefreshConnectionCount() is 0.
               // Otherwise the inner loop tries the pool and the data source again, for any error
               // code.
               if (pooledConn == null && cpds.getRefreshConnectionCount() == 0)
                  throw e;
            }

            if (pooledConn != null)
               break;
         }
    
         // Taking a connection may drop the pool below minPoolSize, so the service thread is told
         // to refill.
         if (poolService != null)
            notifyPoolService();

         //if it came from the pool, we should check validity
         if (checkAlive == true && pooledConn.IsSocketAlive() == false )
         {

            // something is wrong, try again
            pooledConn = null;
            synchronized( cpds )
            {
               cpds.incConnectionCount( -1 );
            }

            continue;
         }
 
         // The caller receives the logical handle. Closing it reaches recycleConnection() through
         // the listener.
         java.sql.Connection logicalConn = pooledConn.getConnection();
         if (cpmTrace != null)
         {
            if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
             cpmTrace.writeTrace("UniJDBCConnectionPoolManager: getConnection() exited");
         }
         return logicalConn;
      }
   }    

   /****************** CALLED BY LISTENER *************************************/

   /**
     This method is invoked by the connlistener class only, and is not
     considered part of the API<p>
       
     Called by the ConnEventListener when it is notified that the connection has 
     been closed by the client.  This method determines if the physical connection 
     goes back to the pool, or is physically closed.
    *
    * @param pooledConn a javax.sql.PooledConnection representing a physical connection
    * @param hardclose int indicates wheter to close the connection no matter what, or
    * if it can go back to the pool.
    */
   void recycleConnection(UniJDBCPooledConnection pooledConn,  int hardclose)
   {
      if (cpmTrace != null)
      {
         if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
            cpmTrace.writeTrace("UniJDBCConnectionPoolManager: recycleConnection() called");
      }

      // add() returns true when the pool is full or shut down, and the connection is then closed
      // physically. When hardclose > 0, add() is skipped by short-circuit, so the connection never
      // enters the pool.
      if (hardclose > 0 || pool.add(pooledConn))
      {
         // full. hardclose
         if (cpmTrace != null)
         {
           if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
              cpmTrace.writeTrace("UniJDBCConnectionPoolManager: pool full, hardclose");
         }
         try 
         { 
            pooledConn.close(); 
         }
         catch (SQLException e) {}
      }

      if (poolService != null)
         notifyPoolService();
   }

   /**
     Internal method, not part of the DataSource API; fills the pool to its
     initial size and starts the service thread
    *
    * @exception SQLException UNI or Remote server exception related error
    */
   void startPoolService() throws java.sql.SQLException
   {
      // The initial fill runs with no delay between connects and happens before the service thread
      // starts.
      if (initialPoolSize > 0)
         pool.fillThePool(initialPoolSize,0);

      if (poolService != null)
         poolService.start();
   }

   /******************************************************************/

   private void notifyPoolService()
   {
      if (pool.roughCount() < minPoolSize)
      {
         if (poolService.isAlive())
         {
            // While a fill is running, an interrupt is skipped, since the fill already works
            // toward minPoolSize.
            if (!pool.fillingInProgress)
               poolService.interrupt();
         }
         else
         {
            // Double-checked under this manager's lock so concurrent callers start at most one
            // replacement thread.
            synchronized (this)
            {
               if (!poolService.isAlive())
               {
                  poolService = new PoolServiceThread(this, ageLimit);
                  poolService.start();

                  // Just in case..
                  pool.fillingInProgress = false;
               }

               poolService.interrupt();
            }
         }
      }
   }

   /******************************************************************/

   /** 
     Returns the number of connections currently in the pool.<p>
    *
    * @return an int representing the pool size
    */
   protected int getFreeCount()
   {
      return pool.roughCount();
   }

   /******************************************************************/

   protected UniJDBCConnectionPoolDataSource getCPDS() { return cpds; }

   /*********************************************************************/

   ////// THREAD TO SHUTDOWN THE POOL /////////////////////

   // Registered as shutdown hook; closes all pooled connections.
   private class PoolShutdownThread extends java.lang.Thread
   {
      private UniJDBCConnectionPoolManager cpm;

      PoolShutdownThread(UniJDBCConnectionPoolManager cpm)
      {
         this.cpm = cpm;
      }

      public void run()
      {
         if (cpmTrace != null)
         {
           if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
             cpmTrace.writeTrace("UniJDBCConnectionPoolManager: Pool shutdown...");
         }

         cpm.pool.flushThePool();

         if (cpmTrace != null)
         {
           if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
              cpmTrace.writeTrace("UniJDBCConnectionPoolManager: Pool shutdown completed");
         }
      }
   }

   /*********************************************************************/

   ////// THREAD TO RUN THE CONNECTION SERVICE /////////////////////
   private class PoolServiceThread extends Thread
   {
      private UniJDBCConnectionPoolManager cpm;
      private long sleepTime;

      PoolServiceThread(UniJDBCConnectionPoolManager cpm, long sleepTime)
      {
         this.cpm = cpm;

         // With no positive age limit the thread sleeps for Long.MAX_VALUE, so in practice it
         // wakes only when notifyPoolService() interrupts it to fill the pool.
         if (sleepTime > 0)
            this.sleepTime = sleepTime;
         else
            this.sleepTime = java.lang.Long.MAX_VALUE;

         this.setName("CPMservice");
         // With direct connections the service thread is not a daemon.
         if (cpm.isDirectConnect == true)
            return;
         else
            setDaemon(true);
      }

      /* Registered Events:
         After sleepTime expires,
           - Skim the pool; for direct connections, exit once the pool
             and the connection count are empty.

         However if interrupted by notifyPoolService(),
           - Fill the pool up to minPoolSize
      */
      public void run()
      {
         while (true)
         {   
            try
            {
               sleep(sleepTime);
               // sleepTime has expired
               pool.skimThePool(System.currentTimeMillis());

               if (cpm.isDirectConnect == true && pool.roughCount() == 0 )
               {
                  // The connection count is read under the same cpds lock that getConnection()
                  // uses when it decrements the count.
                  synchronized( cpds )
                  {
                     if( cpds.getConnectionCount() == 0 )
                     {
                        if (cpm.cpmTrace != null)
                        {
                           if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                           cpm.cpmTrace.writeTrace("UniJDBCConnectionPoolManager: PoolServiceThread exits");
                        }
                        return;
                     }
                  }
               }
            }
            catch (InterruptedException e)
            {
               // An interrupt means the pool fell below minPoolSize. Connections are opened
               // serviceInterval ms apart, and failures are left for the next notification.
               try
               {
                  pool.fillThePool(minPoolSize,serviceInterval);
               }
               catch (java.sql.SQLException sqlex)
               {
                  // this is a problem, try again later when notified
               }
            }
         } // while loop
      }
   }
            
   /*********************************************************************/

   private class Pool
   {
         private UniJDBCConnectionPoolManager cpm;
         private java.util.LinkedList poolList;

         private boolean fillingInProgress = false, shutdownFlag = false;

         Pool(UniJDBCConnectionPoolManager cpm)
         {
            this.cpm = cpm;
            poolList = new java.util.LinkedList();
         }

         // This is called from recycleConnection() and fillThePool()
         synchronized boolean add(UniJDBCPooledConnection entry)
         {
            // maxPoolSize -1 leaves the pool unbounded.
            if ( (cpm.maxPoolSize > -1 && poolList.size()>=cpm.maxPoolSize) ||
                shutdownFlag)
            {
               return true; // full! 
            }

            // put the 'timeInPool' in the object
            entry.setTimeInPool();
            poolList.addLast(entry);
            return false;
         }

         // This is called from getConnection()
         synchronized UniJDBCPooledConnection remove() throws java.sql.SQLException
         {
            UniJDBCPooledConnection pooledConn;
            if (shutdownFlag)
            {
               throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL, new Object[] {"shutdown in progress"});
            }
            try
            {
               // Last in, first out: the most recently returned connection is handed out, which
               // keeps the stale ones at the front for skimThePool().
               pooledConn = (UniJDBCPooledConnection)poolList.removeLast();
            }
            catch (java.util.NoSuchElementException e) { pooledConn = null; }

            return pooledConn;
         }

         // unsynchronized, returns estimated count
         public int roughCount()
         {
            return poolList.size();
         }

         // called by PoolServiceThread from run()
         // and from startPoolService()
         private void fillThePool(int count, long millisDelayBetweenConnects)
                throws java.sql.SQLException
         {
            fillingInProgress = true;
            int i = 0;
            // The loop stops on any failure to connect, or when add() reports full, in which case
            // the extra connection is closed. An interrupted sleep is ignored and the fill
            // continues.
            while (roughCount() < count)
            {
               try
               {
                  UniJDBCPooledConnection pooledConn =
                   (UniJDBCPooledConnection)cpm.cpds.getPooledConnection(DSuser, DSpassword, connectionListener);
                  if (!add(pooledConn))
                  {
                     i++;
                     if (millisDelayBetweenConnects > 0)
                        Thread.currentThread().sleep(millisDelayBetweenConnects);
                  }
                  else
                  {
                     if (cpmTrace != null)
                     {
                        if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                           cpmTrace.writeTrace("UniJDBCConnectionPoolManager: fillThePool(), full, hardclose");
                     }
                     // The pool is full or shutting down, so no further fill is useful.
                     pooledConn.close();
                     break;
                  }
               }
               catch (InterruptedException e) {}
               catch (SQLException e) { break; }
               catch (Exception ex) { break; }
            }

            fillingInProgress = false;
         }

         /*
         * PoolService only !
         */
         private void skimThePool(long curTime)
         {
            if (cpm.ageLimit < 0) return;

            // Entries are appended at the end and taken from the end, so the front holds the
            // longest-idle ones. Skimming works from the front and stops at the first kept entry,
            // because every later entry is newer. The counter only bounds the loop.
            for (int i=java.lang.Integer.MAX_VALUE;i-- > 0 && !shutdownFlag ;) 
            {
               try
               {
                  UniJDBCPooledConnection pooledConn;
                  synchronized (this)
                  {
                     pooledConn = (UniJDBCPooledConnection)poolList.removeFirst();
                  }
                  long timeInPool = curTime - pooledConn.timeInPool; 

                  // Closes the oldest entry if it has idled at least ageLimit and either has
                  // passed minAgeLimit + ageLimit or the pool still holds minPoolSize or more
                  // without it; during shutdown it always closes. By precedence this is (A && (B
                  // || C)) || shutdownFlag. Example: ageLimit 60000, minAgeLimit 300000,
                  // minPoolSize 2 and one entry left: idle 200000 ms is kept, idle 360000 ms is
                  // closed.
                  if (timeInPool >= cpm.ageLimit &&
                      ( (cpm.minAgeLimit != -1 && timeInPool >= (cpm.minAgeLimit + cpm.ageLimit)) ||
                         (poolList.size() >= cpm.minPoolSize)) || shutdownFlag)
                  {
                     if (cpmTrace != null)
                     {
                        if (cpmTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                           cpmTrace.writeTrace("UniJDBCConnectionPoolManager: skimThePool(), conn expired, hardclose");
                     }
                     try { pooledConn.close(); }
                     catch (SQLException e) {}
                     Thread.currentThread().yield();
                  }
                  else
                  {
                     // Connection is kept; put it back and stop skimming
                     synchronized (this)
                     {
                        poolList.addFirst(pooledConn);
                     }
                     break;
                  }
               }
               catch (java.util.NoSuchElementException ex)
               {
                  // pool is empty
                  break;
               }
            }
         }

         /*
         * PoolShutdownThread only !
         */
         protected void flushThePool()
         {
            // Once set, add() reports full, so returned connections are closed, and remove()
            // throws. Each close failure is ignored so the remaining entries are still closed.
            shutdownFlag = true;
            synchronized (this)
            {
               while(true)
               {
                  try
                  {
                     ((UniJDBCPooledConnection)poolList.removeFirst()).close();
                  }
                  catch (java.util.NoSuchElementException ex) 
                  { 
                     break; 
                  } // just break
                  catch (Exception ex) {}
               }
            }
         }
   } // end of Pool class
} // end of UniJDBCConnectionPoolManager class
