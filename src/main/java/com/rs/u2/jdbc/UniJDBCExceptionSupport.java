package com.rs.u2.jdbc;

import java.sql.SQLException;

/*
**  Collects SQLExceptions created from error tokens into a chain
**  and throws the first one of the chain.
*/
public class UniJDBCExceptionSupport { 

    private UniJDBCConnection mConnection;
    protected UniJDBCMsgFactory mMsgFactory;
    private SQLException mCurrent;
    private SQLException mFirst;

    /* 
    ** Constructor.  Gets the message factory from the connection.
    */
    public UniJDBCExceptionSupport(UniJDBCConnection conn) {
        mConnection = conn; 
        // conn must not be null. The factory is taken once here and used for every exception this
        // object creates.
        mMsgFactory = mConnection.getMsgFactory();
        mCurrent = mFirst = null;
    }

    /* 
    ** Clears out the collected exceptions.
    */
    void clearExceptions() {
            mCurrent = mFirst = null;
    }

    /*
    **   Throws the first collected exception and clears the chain.
    **   If nothing was collected, an internal error is thrown instead,
    **   since something has to be thrown.
    */

        void throwException() throws SQLException {
            // The chain is cleared before throwing, so the next error starts a new chain even
            // though the throw leaves this method.
            SQLException returnException = mFirst;
            mFirst = mCurrent = null;
            if (returnException != null) {
            throw returnException;
        }else {
                    // An empty chain still throws, using SS_SYSINTRL. A call to throwException
                    // therefore never returns normally.
                    throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SYSINTRL,  
                                                    new Exception( "no exception to throw."));
        }
    }        

    /*
    **   Appends an exception to the end of the chain.
    */
    private void linkExceptions(SQLException ex) {
            if (mFirst == null) {
            mCurrent = ex;
            mFirst   = mCurrent;
            }
            else {
                // Appending at the tail keeps the chain in the order exceptions were added. The
                // first one added is thrown, and the rest follow through getNextException.
                mCurrent.setNextException(ex);
                                mCurrent = ex;
            }
            // This drops any chain the added exception already carried, so only exceptions added
            // here stay linked.
            mCurrent.setNextException(null);
    }

    private void linkExceptionsThrow(SQLException ex) throws 
    SQLException {
        linkExceptions(ex);
        // throwException always throws, so the addAndThrowException overloads never return
        // normally.
        throwException();
    }
    
    /**
    Creates the exception for the error token, adds it to the chain
    and throws the chain.
    */
    void addAndThrowException(int tkn, Exception e) throws SQLException {
            linkExceptionsThrow(mMsgFactory.createException(tkn,e));
    }

    /**
    Creates the exception for the error token and adds it to the chain.
    */
    void addException(int tkn,Exception e) {
            linkExceptions(mMsgFactory.createException(tkn,e));
    }

    /**
    Creates the exception for the error token, adds it to the chain
    and throws the chain.
    */
    void addAndThrowException(int tkn) throws SQLException {
            linkExceptionsThrow(mMsgFactory.createException(tkn));
    }
    
    /**
    Creates the exception for the error token and adds it to the chain.
    */
    void addException(int tkn) {
            linkExceptions(mMsgFactory.createException(tkn));
    }

    /**
    Creates the exception for the error token, adds it to the chain
    and throws the chain.
    */
    void addAndThrowException(String p1, String p2, int tkn) throws 
SQLException {
        linkExceptionsThrow(mMsgFactory.createException(p1,p2,tkn));
    }
    
    /**
    Creates the exception for the error token and adds it to the chain.
    */
    void addException(String p1, String p2, int tkn) {
        linkExceptions(mMsgFactory.createException(p1,p2,tkn));
    }

    void addAndThrowException(int p1, String p2) throws SQLException {
        linkExceptionsThrow(mMsgFactory.createException(p1,p2));
    }

    void addException(int p1, String p2) {
        linkExceptions(mMsgFactory.createException(p1,p2));
    }

};  /* end UniJDBCExceptionSupport class */
