/*
 * Connects to a U2 database account over an RPC channel, sets session options, runs SQL through
 * server cursors, fetches rows and runs transactions for the JDBC layer. Public entry points take
 * the owning connection's session lock and then call private helpers. Each helper fills
 * rpcOutPacket with positional arguments, calls the server and reads rpcInPacket, returning -1
 * with a recorded exception that the caller then throws. A statement runs preExecute, prepare
 * (open, associate, optionally describe), doExecute (define and bind markers, execute), then
 * nextRow or fetchNextBuffer. Session and statement state live in shared fields, so these calls
 * must not interleave.
 */
package com.rs.u2.jdbc;

import asjava.uniclientlibs.UniTokens;
import asjava.uniobjects.UniSSLDescriptor;
import asjava.unirpc.UniRPCConnection;
import asjava.unirpc.UniRPCConnectionException;
import asjava.unirpc.UniRPCException;
import asjava.unirpc.UniRPCPacket;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

/**
 * This class is a concrete instance of {@link UniJDBCProtocol}. Primary
 * responsibilities of this class are implementation of JDBC API functions
 * through U2 RPC (remote protocol call). It owns all RPC related objects,
 * including the RPC connection and packet buffers.
 */
public class UniJDBCProtocolU2Impl extends UniJDBCExceptionSupport implements UniJDBCProtocol {

    /**
     * Statement currently being prepared or executed. executePrepare and executeStatementQuery set
     * it; preExecute, prepare, initializeClientResultSet and serverFetchOutputParameters read it.
     */
    private UniJDBCStatement mStatement = null;
    /**
     * Head of the chain of non-fatal warnings, mostly NLS option failures that processError turned
     * into warnings. addWarning appends to the chain and clearWarnings drops all of it.
     */
    private SQLWarning mProtoWarnings = null;
    /**
     * Set only after the first successful logon in executeOpenDatabase. While it is true, a second
     * open on the same object is refused.
     */
    private boolean mConnected;

    /**
     * Set by connect once logon has succeeded. setServerConnectOption, serverGetInfo and the
     * auto-commit option check it, so options set before logon only update mConfig and are sent
     * later by connect.
     */
    private boolean isConnected;
    private boolean mClosed;
    /**
     * Connection-pooling request set through setCP. connect sends it in the logon packet and, on a
     * non-SSL connection, first checks the server id string.
     */
    private boolean mCPon = false;
    /**
     * True while a transaction opened by startTransaction is open. Switching auto-commit commits
     * it first, and executeCommit and executeRollback end it and open the next one.
     */
    private boolean txStarted = false;
    /**
     * The single RPC channel of the session. duplicate hands the same instance to a sibling
     * protocol object, and a RECONNECT replaces it with a new one.
     */
    private UniRPCConnection rpcConnection;

    /**
     * Reply buffer reused by every call. A helper reads every reply argument it needs before the
     * next request overwrites it, and getServerErrorMessage makes such a request in the middle of
     * error handling.
     */
    private UniRPCPacket rpcInPacket;
    /**
     * Request buffer reused by every call. Each helper writes the argument positions its request
     * needs before calling the server.
     */
    private UniRPCPacket rpcOutPacket;

    /**
     * RPC-level status, read from reply argument 0 by most helpers; nonzero means the call itself
     * failed. (serverColDescribe instead reads argument 0 into jciServerCode.)
     */
    protected int jciReturnCode;
    /**
     * Server status, usually from reply argument 1. processError and the option setters inspect it
     * after a call, so any call in between, such as getServerMarks, replaces the value they see.
     */
    protected int jciServerCode;
    /**
     * Message text fetched for a nonzero server code at logon; NOERRTXT is used when the server
     * returns none.
     */
    protected String jciServerMessage;

    /**
     * Settings built from the open properties. Code here also writes runtime state into it:
     * autoCommit, the requested and active isolation levels, NLS values, euroEnabled, userName and
     * password.
     */
    private UniJDBCConnectionCfg mConfig;

    /**
     * Seconds given to setTimeoutSeconds on every new RPC connection before it connects.
     */
    private int timeOut = 0;
    private int encryptionType = 0;
    /**
     * Sent unchanged as logon argument 10.
     */
    private int ardtUciClt = 2;

    /**
     * Session number from logon reply argument 2. Disconnect, transaction and cursor-open requests
     * send it back; a reusing disconnect sends it plus 20000.
     */
    private int logNum;

    /**
     * Server version from logon reply argument 4, handed to the connection together with both
     * middleware versions.
     */
    private int srvUVVersion;
    /**
     * Client middleware version; connect sets it to 4 again on every logon before passing it on.
     */
    private int cltMwVersion = 4;
    /**
     * Server middleware version from logon reply argument 5.
     */
    private int srvMwVersion;
    /**
     * Server process id from logon reply argument 6.
     */
    private int srvPid;

    /**
     * Sent as logon argument 9. Option 1019 of the string setConnectOption and setdeviceSubkey
     * replace it; until then the empty string is sent.
     */
    protected String devSubkey = "";

    /**
     * When false, the logon sends an empty device name instead of the local host name. Option 1020
     * of the boolean setConnectOption sets it.
     */
    boolean sendDevInfo = true;

    /**
     * Six per-connection delimiter bytes, first copied from the client defaults and then
     * overwritten by getServerMarks. Index 1 separates columns when serverFetch rebuilds a header,
     * and indexes 2 to 4 are rewritten in column labels.
     */
    protected byte[] markCharacters;

    /**
     * Host name sent at logon when the local host name cannot be resolved.
     */
    private final String DEVICE_NAME = "unknown_host";

    /**
     * Fixed client identifier returned by getMacAddress and sent as logon argument 7.
     */
    private final String MAC_ADDRESS = "JAVAUCI";

    /**
     * Owning connection. It supplies the session lock, the trace, string encoding and decoding,
     * the null database value and the object builder for column values.
     */
    private UniJDBCConnection mConnection;
    private UniJDBCTrace mTrace;

    /* these members are only used in the communication session */
    int cursorRefNum;
    int parseOffset;
    /**
     * Rows affected by the last execution, summed over serverExecuteSql replies. doExecute zeroes
     * it first, so it covers one execution only.
     */
    int updCount;
    /**
     * Column count from the last describe. It sizes mColumnCache, and describeSql sets cursorOpen
     * only when it is above zero.
     */
    int colNum;
    int rowWidth;
    int rowCount;
    int rowsFetched;
    int fetchIsoLevel;
    int fetchNestLevel;

    /**
     * True between openCursor and a successful closeCursor; prepare uses it to close the previous
     * server cursor before opening a new one.
     */
    boolean mwCursorOpen;
    /**
     * Parameter markers are defined on the server once per cursor. openCursor and closeCursor
     * clear this flag, so the next doExecute defines them again.
     */
    boolean pmarkDefined;
    boolean sqExec;
    boolean reassociate;
    /**
     * Set by serverCancel and by some execute server codes. While it is true, prepare skips the
     * describe and only marks the cursor open.
     */
    boolean cancelled;
    boolean execInProg;

    /**
     * String value sent for options that carry only a number.
     */
    private static final String EMPTY_STRING = new String();

    /**
     * Bytes sent for a call parameter whose value object is null.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Wires only the connection, trace and default marks. No RPC objects exist until
     * executeOpenDatabase or duplicate creates them, so every RPC helper needs one of those to
     * have run.
     */
    public UniJDBCProtocolU2Impl(UniJDBCConnection inConnection) {
        super(inConnection);
        mConnection = inConnection;
        mTrace = mConnection.getTrace();
        initDefaultMarks();  // client mark characters for this initially
    }

    /* these members are only used for one sql-round */
    boolean isPrepared = false;
    boolean isExecuted = false;
    boolean isExecInProg = false;
    boolean isFetchInProg = false;
    String inSql; // original sql-string
    String outSql; // sql-string sent to the server, terminated by ';'
    /**
     * Name sent when opening a server cursor; empty unless set elsewhere.
     */
    String cursorName = "";
    int maxUserBind;    // Maximum Bind Parameter Address
    int bindColCnt;
    int fetchPtr;
    int paraNum = 0;
    int execNestLevel;
    int execIsoLevel;
    boolean badType;
    boolean fetching;
    boolean destroy;
    boolean prepared;
    /**
     * Set to 1 after doExecuteAll completes a full run.
     */
    int execType;
    boolean cursorOpen;
    boolean isCall = false;
    boolean isSelect = false;
    boolean isDatam = false;
    /**
     * Statement kind reported by the server when the cursor is associated: 1 a call, 2 a select, 3
     * data manipulation. associateServerCursor zeroes it first, and getStatementType reports any
     * value other than 1 or 2 as 3.
     */
    int callFlag;
    /**
     * Column descriptions of the current result in column order. Each describe clears and refills
     * the same vector, and getColumnIndex, fetchNext, setRowData and the metadata object read it.
     */
    Vector descVector = new Vector();

    /**
     * One decoded value per column of the current row. getColumnValue fills it lazily; fetchNext
     * and setRowData clear it whenever the row changes.
     */
    private UniJDBCObject[] mColumnCache;
    /**
     * Markers for the current cursor, one per parameter reported by the server. They are allocated
     * only in normal execution, so re-execution keeps the values already bound.
     */
    UniJDBCParaMarker paraMarkerVector[] = null;
    int fetchedRows;
    int serverIsoLevel;
    /**
     * Current fetch header. Ints at bytes 0, 4, 8 and 12 hold the row count, data size, more-data
     * flag and entry count. 12-byte entries of offset, width and value count follow for each
     * column of each row, in row order.
     */
    byte[] fetchHeader;
    byte[] fetchData;
    /**
     * Byte position in fetchHeader of the next row's first column entry; it starts at 16 and
     * advances by 12 per column.
     */
    int fetchColinfoStart;
    int rowsOfData;
    int dataSize;
    /**
     * Starts true so the first nextRow asks the server for data; after each fetch it mirrors the
     * header's more-data flag.
     */
    boolean moreData = true;
    int colEntries;

    /*
     * Initialize the fields that coordinate our fetching:
     */
    private void initializeFetchControlParameters() {
        // Called before each prepare or re-execution so nextRow starts with no buffered rows and
        // fetches again. dataSize and colEntries hold -1 until a header has been read.
        fetchedRows = 0;
        fetchHeader = null;
        fetchData = null;
        rowsOfData = 0;
        dataSize = -1;
        moreData = true;
        colEntries = -1;
    }

    public synchronized SQLWarning getWarnings() {
        return mProtoWarnings;
    }

    public synchronized void clearWarnings() {
        mProtoWarnings = null;
    }

    /**
     * Walks to the last warning and links the new one there, so earlier warnings stay first and
     * keep their order.
     */
    private synchronized void addWarning(SQLWarning warning) {
        if (mProtoWarnings == null) {
            mProtoWarnings = warning;
        } else {
            // Step to the end of the current warning chain:
            SQLWarning warn = mProtoWarnings;
            while (warn.getNextWarning() != null)
                warn = warn.getNextWarning();
            warn.setNextWarning(warning);
        }
    }

    public synchronized boolean IsSocketAlive() {
        return rpcConnection.isServerAlive();
    }

    public synchronized void executeOpenDatabase(UniJDBCProperties properties) throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeOpenDatabase()#start");

        // The session lock keeps other users of the connection off the shared RPC packets. It is
        // released in finally even when logon fails.
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {

            if (mConnected)
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ALREADY_CONNECTED);

            // Only the cloned properties lose the password, so the trace never shows it and the
            // caller's properties are left intact.
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE) {
                UniJDBCProperties mod = (UniJDBCProperties) properties.clone();
                mod.remove("password");
                mTrace.writeTrace("properties:" + mod);
            }

            String userName = properties.getProperty("user");
            String password = properties.getProperty("password");

            // Both credentials must be non-empty before any network work starts.
            if (userName == null || userName.length() == 0)
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NEED_UID);

            if (password == null || password.length() == 0)
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NEED_PWD);

            // The config is rebuilt from these properties. The SSL flag picks the UniRPCConnection
            // constructor, and connect later uses sconnect on that connection.
            mConfig = new UniJDBCConnectionCfg(mConnection, properties);
            // Now create an RPC connection to this server:
            if (mConfig.sslFlag)
                rpcConnection = new UniRPCConnection(1);
            else
                rpcConnection = new UniRPCConnection();

            // The credentials go into mConfig through the string setter; connect reads them from
            // there when it writes the logon packet.
            setConnectOption(UniJDBCTokens.SQL_OS_UID, userName);
            setConnectOption(UniJDBCTokens.SQL_OS_PWD, password);
            // mConnected is set only if connect returns normally, so a failed logon can be retried
            // with another open.
            connect(CONNECT_MODE_NEW);
            mConnected = true;

            // Empty-null is forced on after logon whatever the configuration said. connect already
            // sent the configured value, and this call stores true and sends 1.
            setConnectOption(UniJDBCTokens.SQL_EMPTY_NULL, true);

            // provide useful stuff back up to unijdbcconnection
            mConnection.setDBMSType(mConfig.dbmsType);
        } finally {
            mConnection.unlockSession();
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeOpenDatabase()#end");
    }

    /**
     * Reopen the current connection to the server.
     *
     * @param properties
     * @param mode
     * @throws SQLException
     */
    public synchronized void executeReopenDatabase(UniJDBCProperties properties, int mode) throws SQLException {
        // KEEPRPC logs off and on again over the same socket; RECONNECT also replaces the RPC
        // connection. After a RECONNECT empty-null is set on again, as executeOpenDatabase does.
        long begin = 0;
        long btime = 0;

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeReopenDatabase()#start");
            begin = System.currentTimeMillis();
        }

        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            connect(mode);
            if (mode == CONNECT_MODE_RECONNECT) {
                setConnectOption(UniJDBCTokens.SQL_EMPTY_NULL, true);
            }
        } finally {
            mConnection.unlockSession();
        }
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            long end = System.currentTimeMillis();
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeReopenDatabase()#end:" + (end - begin) + "ms");
        }
    }

    public synchronized UniJDBCResultSetMetaData getResultSetMetaData() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#getResultSetMetaData()#start");
            mTrace.writeTrace("UniJDBCProtocolU2Impl#getResultSetMetaData()#end");
        }
        // The metadata is built over the current descVector, so it reflects the last describe of
        // this protocol object.
        return new UniJDBCResultSetMetaDataImpl(mConnection, descVector);
    }

    public synchronized UniJDBCProtocol duplicate() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#duplicate()#start");
        // The copy shares mConfig and the RPC connection but has its own packets and its own
        // cursor, marker and fetch state. A packet that cannot be built is reported as a
        // connection failure.
        UniJDBCProtocolU2Impl newObj = new UniJDBCProtocolU2Impl(mConnection);
        try {
            newObj.mConfig = mConfig;
            newObj.rpcConnection = rpcConnection;
            newObj.rpcOutPacket = new UniRPCPacket(rpcConnection);
            newObj.rpcInPacket = new UniRPCPacket(rpcConnection);
        } catch (UniRPCException e) {
            addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL, e);
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#duplicate()#end");
        return newObj;
    }

    public synchronized int getStatementType() {
        // Mirrors callFlag. For example, after a failed association callFlag is 0 and the result
        // is 3.
        if (callFlag == 1)
            return 1;
        else if (callFlag == 2)
            return 2;
        else
            return 3;
    }

    public synchronized UniJDBCParaMarker[] getParameters() {
        return paraMarkerVector;
    }

    public synchronized boolean getAutoCommit() throws SQLException {
        return mConfig.autoCommit;
    }

    public synchronized void setAutoCommit(boolean flag) throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // Goes through setConnectOption, which commits any open transaction before switching
            // modes.
            setConnectOption(UniJDBCTokens.SQL_AUTOCOMMIT, flag);
        } finally {
            mConnection.unlockSession();
        }
    }

    public synchronized int getIsoLevel() throws SQLException {
        // actIsoLevel is the level the server reported after the last transaction start, commit or
        // rollback, not the requested one. Any value outside the four mapped tokens is reported as
        // TRANSACTION_NONE.
        switch (mConfig.actIsoLevel) {
        case UniJDBCTokens.TX_READ_UNCOMMITTED:
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        case UniJDBCTokens.TX_READ_COMMITTED:
            return Connection.TRANSACTION_READ_COMMITTED;
        case UniJDBCTokens.TX_REPEATABLE_READ:
            return Connection.TRANSACTION_REPEATABLE_READ;
        case UniJDBCTokens.TX_SERIALIZABLE:
            return Connection.TRANSACTION_SERIALIZABLE;
        default:
            return Connection.TRANSACTION_NONE;
        }
    }

    public synchronized void setIsoLevel(int level) throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // Maps the JDBC constant to a server token and records it as the requested level only.
            // The server receives it at the next startTransaction, or with each auto-commit
            // execution. An unknown level is reported together with its value.
            int isolevel = UniJDBCTokens.TX_NO_ISOLATION;
            switch (level) {
            case Connection.TRANSACTION_NONE:
                isolevel = UniJDBCTokens.TX_NO_ISOLATION;
                break;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                isolevel = UniJDBCTokens.TX_READ_UNCOMMITTED;
                break;
            case Connection.TRANSACTION_READ_COMMITTED:
                isolevel = UniJDBCTokens.TX_READ_COMMITTED;
                break;
            case Connection.TRANSACTION_REPEATABLE_READ:
                isolevel = UniJDBCTokens.TX_REPEATABLE_READ;
                break;
            case Connection.TRANSACTION_SERIALIZABLE:
                isolevel = UniJDBCTokens.TX_SERIALIZABLE;
                break;
            default:
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_TX_BAD_ISO_LEVEL,
                        new Object[] { new Integer(level) });
            }

            setConnectOption(UniJDBCTokens.SQL_TXN_ISOLATION, isolevel);
        } finally {
            mConnection.unlockSession();
        }
    }

    public synchronized void executeCommit() throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // Explicit commit is refused in auto-commit mode. After the commit a new transaction
            // is opened at once, so manual mode always has one open.
            if (getAutoCommit())
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_TX_COMMIT_AUTOMODE);
            if (commitTransaction() != 0)
                addAndThrowException(UniJDBCErrorTokens.SS_TX_COMMIT_ERROR);
            // txStarted is cleared before the restart, so a failed restart leaves the flag showing
            // no open transaction.
            txStarted = false;
            if (startTransaction() != 0)
                addAndThrowException(UniJDBCErrorTokens.SS_TX_COMMIT_ERROR);
            mConfig.autoCommit = false;
            txStarted = true;
        } finally {
            mConnection.unlockSession();
        }
    }

    public synchronized void executeRollback() throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {

            // Explicit rollback is refused in auto-commit mode. The helpers record the server
            // error, and throwException raises it; a new transaction follows the rollback as for
            // commit.
            if (getAutoCommit())
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_TX_ROLLBACK_AUTOMODE);
            if (rollbackTransaction() != 0)
                throwException();
            txStarted = false;
            if (startTransaction() != 0)
                throwException();
            mConfig.autoCommit = false;
            txStarted = true;
        } finally {
            mConnection.unlockSession();
        }
    }
    
    public synchronized void executeCloseDatabase() throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // A full logoff: disconnectServer(false) closes the RPC connection only when the
            // server accepts the logoff.
            if (disconnectServer(false) != 0) {
                throwException();
            }
        } finally {
            mConnection.unlockSession();
        }
    }

    /**
     * Prepares the statement's command on the server.
     * @param stmt
     * @throws SQLException
     */
    public synchronized void executePrepare(UniJDBCStatement stmt) throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // Only parses and associates the command; execution happens later through
            // executeStatementQuery.
            mStatement = stmt;
            preExecute();
            prepare();
        } finally {
            mConnection.unlockSession();
        }
    }

    /**
     * Executes the statement's command on the server.
     * 
     * @param stmt
     * @throws SQLException
     */
    public synchronized void executeStatementQuery(UniJDBCStatement stmt) throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            this.mStatement = stmt;
            // Must run before execution. It closes any previous client row set and, for scrollable
            // results, copies the bound markers for later re-execution.
            initializeClientResultSet();
            if (mStatement instanceof UniJDBCPreparedStatement) {
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                    mTrace.writeTrace("Prepared: only doExecute()");
                initializeFetchControlParameters();
                // A prepared statement whose last execution returned server code 0 simply
                // re-executes its cursor. Otherwise the full cycle runs in EXEC_PREPARE mode,
                // where associateCursor keeps the marker array and closeCursor keeps the client
                // row set.
                if(_lastExecServerCode==0) {
                    doExecute();
                }else {
                    _reexecuteMode = EXEC_PREPARE;
                    doExecuteAll();
                }
            } else {
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                    mTrace.writeTrace("Prepared: doExecuteAll()");
                doExecuteAll();
            }
        } finally {
            // Resetting the mode in finally makes later closeCursor calls close the client row set
            // again, even after a failure.
            _reexecuteMode = EXEC_NORMAL;
            mConnection.unlockSession();
        }
    }

    public synchronized int getUpdateCount() throws SQLException {
        return updCount;
    }

    public synchronized void executeClose(UniJDBCStatement stmt) throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // Closes the server cursor and resets the per-statement flags of this protocol object.
            closeCursor();
        } finally {
            mConnection.unlockSession();
        }
    }

    /**
    * Open a connection to the database server
    * And logon to the account
    *
    * @param openMode The connection open mode
    * @exception SQLException if error occurs.
    */
    private void connect(int openMode) throws SQLException {
        // Timing values are read only when method tracing is on. The whole logon and option setup
        // runs under this object's monitor.
        long begin = 0;
        long btime = 0;
        long end = 0;
        long etime = 0;
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            begin = System.currentTimeMillis();
            mTrace.writeTrace("UniJDBCProtocolU2Impl#connect():enter");
        }

        synchronized (this) {
            try {

                // Both modes first log the session off. KEEPRPC passes reuse=true so the socket
                // stays open for the next logon; RECONNECT closes it and builds a new RPC
                // connection.
                if (openMode == CONNECT_MODE_KEEPRPC || openMode == CONNECT_MODE_RECONNECT) {
                    boolean reuse = (openMode == CONNECT_MODE_KEEPRPC) ? true : false;
                    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
                        mTrace.writeTrace("disconnectServer(" + reuse + ")");
                        btime = System.currentTimeMillis();
                    }
                    // disconnect server
                    if (disconnectServer(reuse) != 0) {
                        throwException();
                    }

                    if (openMode == CONNECT_MODE_RECONNECT) {
                        if (mConfig.sslFlag)
                            rpcConnection = new UniRPCConnection(1);
                        else
                            rpcConnection = new UniRPCConnection();
                    }

                    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
                        etime = System.currentTimeMillis();
                        mTrace.writeTrace("disconnectServer(" + reuse + ")--time:" + (etime - btime)
                                + " ms");
                    }
                }

                // NEW and RECONNECT open the transport here; KEEPRPC skips this and logs on over
                // the connection already open.
                if (openMode == CONNECT_MODE_NEW || openMode == CONNECT_MODE_RECONNECT) {
                    // make connection
                    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
                        btime = System.currentTimeMillis();

                    // set host
                    rpcConnection.setHost(mConfig.hostName);
                    // set port#
                    rpcConnection.setPort(mConfig.hostPort);
                    // Proxy host, port and token are applied only when a proxy host is configured.
                    if (mConfig.proxyHost != null) {
                        rpcConnection.setProxyHost(mConfig.proxyHost);
                        rpcConnection.setProxyPort(mConfig.proxyPort);
                        rpcConnection.setProxyToken(mConfig.proxyToken);
                    }
                    // set service
                    rpcConnection.setService(mConfig.service);
                    // set timeout
                    rpcConnection.setTimeoutSeconds(timeOut);
                    // set transport type
                    rpcConnection.setTransportType(1);

                    if (mConfig.sslFlag) {
                        try {
                            UniSSLDescriptor sslDesc = null;

                            // The '~' separated cipher list becomes the enabled suites. Without a
                            // list, sconnect receives a null descriptor.
                            if (mConfig.cipherSuites != null) {
                                sslDesc = new UniSSLDescriptor();

                                sslDesc
                                        .setEnabledCipherSuites(sslConstructCipherSuites(mConfig.cipherSuites));
                            }

                            // These are JVM-wide system properties, so every later SSL user in the
                            // same process sees them. System.setProperty throws
                            // NullPointerException when any of the three values is null.
                            System.setProperty("javax.net.ssl.trustStore", mConfig.truststore);
                            System.setProperty("javax.net.ssl.keyStore", mConfig.keystore);
                            System.setProperty("javax.net.ssl.keyStorePassword",
                                    mConfig.keystorePwd);
                            rpcConnection.sconnect(sslDesc);
                        } catch (UniRPCConnectionException e) {
                            addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL, e);
                        }
                    } else {
                        try {
                            rpcConnection.connect();
                        } catch (UniRPCConnectionException e) {
                            addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL, e);
                        }

                        // The pooling check runs only on the non-SSL path and compares the server
                        // id with String.compareTo, a character-by-character comparison, against a
                        // different threshold for UniVerse and non-UniVerse servers.
                        if (mCPon) {
                            String svrVering = rpcConnection.getServerId();
                            if (!((mConnection.isUniverse() && svrVering.compareTo("10.2.0") >= 0) || (!mConnection
                                    .isUniverse() && svrVering.compareTo("7.1.0") >= 0))) {
                                addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL,
                                        "Connection Pooling licensing not supported by the server");
                            }
                        }
                    }

                    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
                        etime = System.currentTimeMillis();
                        mTrace.writeTrace("making rpc connection-time:" + (etime - btime) + " ms");
                    }
                }

                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
                    btime = System.currentTimeMillis();

                // Packets are created fresh on each logon because a RECONNECT has just replaced
                // rpcConnection.
                rpcOutPacket = new UniRPCPacket(rpcConnection);
                rpcInPacket = new UniRPCPacket(rpcConnection);

                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                    mTrace.writeTrace("username=" + mConfig.userName);

                // Logon arguments: 0 user, 1 password passed through encrypt, 2 account path, 3
                // data model, 6 local address hash, 7 client identifier, 8 device name, 9 subkey,
                // 10 ardtUciClt. Strings go through the connection's encoding, and arguments 4, 5
                // and 11 are constants.
                rpcOutPacket.writeChars(0, toServerByteArray(mConfig.userName));
                rpcOutPacket.writeChars(1, encrypt(mConfig.password));
                rpcOutPacket.writeChars(2, toServerByteArray(mConfig.accountPath));
                rpcOutPacket.write(3, mConfig.isNF1);
                rpcOutPacket.write(4, 4);
                rpcOutPacket.write(5, 10);

                rpcOutPacket.write(6, getIPaddress());

                rpcOutPacket.writeChars(7, toServerByteArray(getMacAddress()));
                rpcOutPacket.writeChars(8, toServerByteArray(getdeviceName()));

                // device subkey
                rpcOutPacket.writeChars(9, toServerByteArray(devSubkey));

                rpcOutPacket.write(10, ardtUciClt);

                rpcOutPacket.write(11, 12);
                // With pooling, argument 12 gets 12 and an extra argument 13 gets 1; otherwise
                // argument 12 is 0 and no argument 13 is written.
                if (mCPon) {
                    // Client wants CP enabled
                    rpcOutPacket.write(12, 12);//cp on
                    rpcOutPacket.write(13, 1);
                } else
                    rpcOutPacket.write(12, 0);//cp off
                rpcConnection.call(rpcOutPacket, rpcInPacket);

                // A nonzero return code closes the connection and reports a connect failure. A
                // nonzero server code first fetches the message through getServerErrorMessage(0,
                // 0), which needs the connection still open, and closes it afterwards.
                jciReturnCode = rpcInPacket.readInteger(0);
                if (jciReturnCode != 0) {
                    /* Close the connection and report the failure */
                    rpcConnection.close();
                    addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL);
                } else {
                    jciServerCode = rpcInPacket.readInteger(1);
                    if (jciServerCode != 0) {
                        jciServerMessage = getServerErrorMessage(0, 0);
                        rpcConnection.close();
                        if (jciServerMessage == null)
                            jciServerMessage = UniJDBCErrorTokens.NOERRTXT;
                        addAndThrowException(UniJDBCErrorTokens.SS_SERVER, jciServerMessage);
                    }
                    logNum = rpcInPacket.readInteger(2);
                    srvUVVersion = rpcInPacket.readInteger(4);
                    cltMwVersion = 4;
                    srvMwVersion = rpcInPacket.readInteger(5);
                    srvPid = rpcInPacket.readInteger(6);
                    mConnection.setVersions(srvUVVersion, cltMwVersion, srvMwVersion);
                    if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                        mTrace.writeTrace("logon-argument number:" + rpcInPacket.getArgumentCount());

                    // The reply's argument count decides what follows. More than 8 arguments
                    // enable euro handling and make argument 7 the one-byte database null value.
                    // Exactly 11 also give the NLS flags in arguments 8 and 9, so an 11-argument
                    // reply triggers both.
                    if (rpcInPacket.getArgumentCount() > 8) {
                        mConfig.euroEnabled = true;
                        int code = rpcInPacket.readInteger(7);
                        byte[] icnvnull = new byte[1];
                        icnvnull[0] = (byte) code;
                        mConnection.setNullDatabaseValue(icnvnull);
                        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                            mTrace.writeTrace("euroEnabled==true, new NULL value:\'" + code + "\'");
                    }

                    if (rpcInPacket.getArgumentCount() == 11) {
                        mConfig.nlson = rpcInPacket.readInteger(8);
                        mConfig.nlslcmode = rpcInPacket.readInteger(9);
                    }
                }

                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
                    etime = System.currentTimeMillis();
                    mTrace.writeTrace("logon to the account--time:" + (etime - btime) + " ms");
                }
            } catch (UniRPCException e) {
                rpcConnection.close();
                addAndThrowException(UniJDBCErrorTokens.SS_MW_CNCT_FAIL, e);
            }

            /*
             * The connection has been made and logon succeeded; now set up
             * the session options.
             */
            isConnected = true;

            // isConnected has just been set because setServerConnectOption refuses to run without
            // it. Empty-null is the first option sent, and its failure is reported as an RPC
            // error.
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
                btime = System.currentTimeMillis();

            /*
             * Set the default values
             */

            /* set emptynull */
            int emptyNull = (mConfig.emptyNull == true ? 1 : 0);
            int jcirc = setServerConnectOption(UniJDBCTokens.SQL_EMPTY_NULL, emptyNull, "");
            if (jcirc != 0) {
                addAndThrowException(UniJDBCErrorTokens.SS_RPC_ERR);
            }

            /* establish nlsmap, nls 1 */
            if (mConfig.NLSMap != null && mConfig.nlson == 1 && !mConfig.isToUDT) {

                // If the configured map fails, its server code is saved, DEFAULT is tried instead
                // and the marks are fetched. The saved code is then put back so processError
                // judges that first failure, since getServerMarks replaces jciServerCode.
                int nlsrc = setServerConnectOption(UniJDBCTokens.SQL_UVNLS_MAP, 0, mConfig.NLSMap);

                if (nlsrc != 0) {
                    nlsrc = jciServerCode;
                    setServerConnectOption(UniJDBCTokens.SQL_UVNLS_MAP, 0, "DEFAULT");
                }
                getServerMarks();
                if (nlsrc != 0) {
                    jciServerCode = nlsrc;
                    processError();
                }

            } else if (mConfig.nlson == -1 && mConfig.isToUDT) {
                // A UDT server reporting nlson -1 only has its marks read.
                getServerMarks();
            } else if (mConfig.nlson == 1) {
                // With NLS on but no map configured (or a UDT server with a map), the DEFAULT map
                // is set and the marks are read.
                int nlsrc = setServerConnectOption(UniJDBCTokens.SQL_UVNLS_MAP, 0, "DEFAULT");
                getServerMarks();
                if (nlsrc != 0)
                    processError();
            }

            /*
             * Establish the NLS locale settings: lctime, lcnumeric,
             * lcmonetary, lcctype, lccollate
             */
            if (jciServerCode == 0 && mConfig.nlslcmode == 1 && mConfig.NLSLCTime != null) {
                // Each locale category is sent only while jciServerCode is 0 and the server
                // reported nlslcmode 1. Once an NLS step leaves a nonzero code, even one
                // processError only warned about, the remaining categories are skipped.
                if (setServerConnectOption(UniJDBCTokens.SQL_UVNLS_LC_TIME, 0, mConfig.NLSLCTime) != 0)
                    processError();

            }
            if (jciServerCode == 0 && mConfig.nlslcmode == 1 && mConfig.NLSLCNumeric != null) {
                if (setServerConnectOption(UniJDBCTokens.SQL_UVNLS_LC_NUMERIC, 0, mConfig.NLSLCNumeric) != 0)
                    processError();
            }

            if (jciServerCode == 0 && mConfig.nlslcmode == 1 && mConfig.NLSLCMonetary != null) {
                if (setServerConnectOption(UniJDBCTokens.SQL_UVNLS_LC_MONETARY, 0, mConfig.NLSLCMonetary) != 0)
                    processError();
            }
            if (jciServerCode == 0 && mConfig.nlslcmode == 1 && mConfig.NLSLCCtype != null) {
                if (setServerConnectOption(UniJDBCTokens.SQL_UVNLS_LC_CTYPE, 0, mConfig.NLSLCCtype) != 0)
                    processError();
            }
            if (jciServerCode == 0 && mConfig.nlslcmode == 1 && mConfig.NLSLCCollate != null) {
                if (setServerConnectOption(UniJDBCTokens.SQL_UVNLS_LC_COLLATE, 0, mConfig.NLSLCCollate) != 0)
                    processError();
            }
            /*
             * Set the euro code, if any.
             */
            if (mConfig.euroEnabled && mConfig.euroCode != -1) {
                // The euro code is sent only when the server reported euro support and a code is
                // configured (-1 means none); the result is not checked.
                setServerConnectOption(UniJDBCTokens.SQL_EUROCODE, mConfig.euroCode, EMPTY_STRING);
            }

            if (jciServerCode == 0 && mConfig.isToUDT) {
                // UDT servers also receive the configured data model value after logon; the result
                // is not checked.
                setServerConnectOption(UniJDBCTokens.SQL_DATA_MODEL, mConfig.isNF1, EMPTY_STRING);
            }

            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
                etime = System.currentTimeMillis();
                mTrace.writeTrace("setup-options--time:" + (etime - btime) + " ms");
            }

        } //sync

        isConnected = true;

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            end = System.currentTimeMillis();
            mTrace.writeTrace("UniJDBCProtocolU2Impl#connect():leave:whole connect():"
                    + (end - begin) + " ms");
        }
    }

    // show warnings for some of those nls-stuff related error-messages
    // because they're not fatal for the session
    private void processError() throws SQLException {
        // Four NLS and euro codes become warnings, so the session continues. Any other nonzero
        // code becomes an NLS internal error, and a zero code does nothing.
        if (jciServerCode != 0) {
            switch (jciServerCode) {
            case UniJDBCErrorTokens.SS_NLS_OFF:
                addWarning(mMsgFactory.createWarning(UniJDBCErrorTokens.SS_NLS_OFF));
                break;
            case UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND:
                addWarning(mMsgFactory.createWarning(UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND));
                break;
            case UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY:
                addWarning(mMsgFactory.createWarning(UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY));
                break;
            case UniJDBCErrorTokens.SS_CONFLICT_EUROCODE:
                addWarning(mMsgFactory.createWarning(UniJDBCErrorTokens.SS_CONFLICT_EUROCODE));
                break;
            default:
                addAndThrowException(UniJDBCErrorTokens.SS_NLS_INTERNAL_ERROR);
                break;
            }
        }
        return;
    }

    /**
    * Set various server connection options
    *
    * @param optionCode The option code to be set
    * @param num The option value, if number
    * @param str The option value, if string
    * @return 0 if successful, -1 if failed.
    */
    private int setServerConnectOption(int optionCode, int num, String str) {
        // Both codes are reset so a caller never sees values left by an earlier call. Arguments: 0
        // option code, 1 number, 2 encoded string, then two trailing integers.
        jciReturnCode = 0;
        jciServerCode = 0;
        if (!isConnected) {
            addException(UniJDBCErrorTokens.SS_NOT_CONNECTED);
            return -1;
        }
        try {
            rpcOutPacket.write(0, optionCode);
            rpcOutPacket.write(1, num);
            /*
             * writeChars is fine here because the string has already been
             * encoded by toServerByteArray()
             */
            rpcOutPacket.writeChars(2, toServerByteArray(str));
            rpcOutPacket.write(3, 18);
            rpcOutPacket.write(4, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);
            // The listed NLS and euro codes return -1 without recording an exception, leaving the
            // decision to callers through jciServerCode. Every other failure records an RPC error.
            if (jciReturnCode == 0)
                return 0;
            else {
                switch (jciServerCode) {
                case UniJDBCErrorTokens.SS_NLS_OFF:
                case UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY:
                case UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND:
                case UniJDBCErrorTokens.SS_CONFLICT_EUROCODE:
                case UniJDBCErrorTokens.SS_NLS_NO_MAP_GIVEN:
                    return -1;
                default:
                    addException(UniJDBCErrorTokens.SS_RPC_ERR);
                    return -1;
                }
            }
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
    }

    /**
    * serverGetInfo method to make connection which provide connection info
    * between client and server
    *
    * @param wanted
    *            The wanted connection information such as host_name
    * @param client
    *            JCI_TYPE_XMARK=3
    * @return 0 if successful, -1 if failed.
    */
    private int serverGetInfo(int wanted, int client) {
        // svrGetInfoData is cleared first. On success the reply's argument 3 is a length: 0 leaves
        // the data null, otherwise argument 2 supplies the bytes. Only server code -1 is treated
        // as failure; other server codes are accepted.
        jciReturnCode = 0;
        jciServerCode = 0;
        svrGetInfoData = null;
        if (!isConnected) {
            addException(UniJDBCErrorTokens.SS_NOT_CONNECTED);
            return -1;
        }

        try {
            rpcOutPacket.write(0, wanted);
            rpcOutPacket.write(1, client);
            rpcOutPacket.write(2, 19);
            rpcOutPacket.write(3, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);

            jciServerCode = rpcInPacket.readInteger(1);
            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else {
                if (jciServerCode == -1) {
                    addException(UniJDBCErrorTokens.SS_RPC_ERR);
                    return -1;
                } else {
                    int len = rpcInPacket.readInteger(3);
                    if (len == 0)
                        svrGetInfoData = null;
                    else
                        svrGetInfoData = rpcInPacket.readBytes(2);
                    return 0;
                }
            }

        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
    }

    /**
     * Six queries, info codes 1018 down to 1013, fill mark slots 0 to 5 in that order with the
     * first reply byte. A failed or empty query keeps the byte already there. Each query also
     * replaces jciServerCode.
     */
    private void getServerMarks() {
        if (serverGetInfo(1018, 3) == 0) {
            markCharacters[0] = (svrGetInfoData == null ? markCharacters[0] : svrGetInfoData[0]);
        }
        if (serverGetInfo(1017, 3) == 0) {
            markCharacters[1] = (svrGetInfoData == null ? markCharacters[1] : svrGetInfoData[0]);
        }
        if (serverGetInfo(1016, 3) == 0) {
            markCharacters[2] = (svrGetInfoData == null ? markCharacters[2] : svrGetInfoData[0]);
        }
        if (serverGetInfo(1015, 3) == 0) {
            markCharacters[3] = (svrGetInfoData == null ? markCharacters[3] : svrGetInfoData[0]);
        }
        if (serverGetInfo(1014, 3) == 0) {
            markCharacters[4] = (svrGetInfoData == null ? markCharacters[4] : svrGetInfoData[0]);
        }
        if (serverGetInfo(1013, 3) == 0) {
            markCharacters[5] = (svrGetInfoData == null ? markCharacters[5] : svrGetInfoData[0]);
        }
    }

    /**
    * Disconnect the current connection to the server
    *
    * @return 0 if successful, -1 if failed.
    */
    private int disconnectServer(boolean reuse) {
        // With reuse, 20000 is added to logNum (logNum 7 sends 20007). The RPC connection is
        // closed only for a full logoff that the server accepted; on any failure it stays open.
        jciReturnCode = 0;
        jciServerCode = 0;
        try {
            if (reuse)
                rpcOutPacket.write(0, logNum + 20000);
            else
                rpcOutPacket.write(0, logNum);
            rpcOutPacket.write(1, 11);
            rpcOutPacket.write(2, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);
            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_DISCONNECT_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);
                return -1;
            }

            if (!reuse) {
                rpcConnection.close();
            }

            return 0;
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
    }

    /**
     * Encrypt given string into a byte array to be used as the
     * password of the login request.
     * @param p The string to be encyrpted
     * @return The encrypted byte array
     */
    private byte[] encrypt(String p) {
        // A null password is treated as empty. XOR with 0xFFFFFFFF flips every bit of each byte
        // after int promotion, so 0x41 becomes 0xBE; the array from encodeString is changed in
        // place.
        byte[] pwd;

        if (p == null)
            p = new String();

        pwd = mConnection.encodeString(p);
        for (int i = 0; i < pwd.length; i++)
            pwd[i] ^= 0xFFFFFFFF;

        return pwd;
    }

    private int getIPaddress() {
        try {
            // Sends the hash code of the local host's InetAddress as an integer, or 0 when the
            // local host cannot be resolved.
            return InetAddress.getLocalHost().hashCode();
        } catch (UnknownHostException e) {
            return 0;
        }
    }

    private String getMacAddress() {
        // fixed client identifier sent in place of a MAC address
        return MAC_ADDRESS;
    }

    /**
     * Retrieve current host name from the client machine
     *
     * @return the host name string
     */
    private String getdeviceName() {
        // Follows sendDevInfo: the local host name, DEVICE_NAME when it cannot be resolved, or an
        // empty string when device info is off.
        if (sendDevInfo) {
            try {
                return InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                return DEVICE_NAME;
            }
        } else
            return "";
    }

    /**
     * Retrieve current device's subkey
     *
     * @return the device subkey string
     */
    private String getdeviceSubkey() {
        return devSubkey;
    }

    /**
     * Set the device subkey from the given object's string form.
     * @param deviceSubkey
     */
    private void setdeviceSubkey(Object deviceSubkey) {
        // A null argument leaves the current subkey; otherwise its toString form is stored.
        if (deviceSubkey != null)
            devSubkey = deviceSubkey.toString();
    }

    /**
     * Initialize the mark characters to the default value.
     *
     */
    private void initDefaultMarks() {
        // Cloning keeps getServerMarks from altering the shared default table in UniTokens.
        markCharacters = (byte[]) UniTokens.b_marks.clone();
    }

    /**
    * Set the connection options
    * @param option The option code
    * @param value The option value
    * @throws SQLException if error occured
    */
    private void setConnectOption(int option, boolean value) throws SQLException {
        switch (option) {
        case UniJDBCTokens.SQL_AUTOCOMMIT:
            // Auto-commit changes need a live session because they may commit or start a
            // transaction on the server.
            if (!isConnected)
                addAndThrowException(UniJDBCErrorTokens.SS_NOT_CONNECTED);

            // value == false, auto-commit off
            if (value == false) {
                // Turning auto-commit off does nothing if it is already off. Otherwise any open
                // transaction is committed, the requested isolation becomes the active one, and a
                // new transaction is started so manual mode always works inside one.
                if (!mConfig.autoCommit)
                    return;
                if (txStarted) {
                    if (commitTransaction() != 0)
                        throwException();
                    txStarted = false;
                }
                mConfig.actIsoLevel = mConfig.procIsoLevel;
                if (startTransaction() != 0)
                    throwException();
                mConfig.autoCommit = false;
                txStarted = true;
            } else // value == true, auto-commit on
            {
                // Turning auto-commit on does nothing if it is already on. Otherwise any open
                // transaction is committed and no new one is started.
                if (mConfig.autoCommit)
                    return;
                if (txStarted) {
                    if (commitTransaction() != 0)
                        throwException();
                    txStarted = false;
                }
                mConfig.autoCommit = true;
            }
            break;
        case UniJDBCTokens.SQL_EMPTY_NULL:
            // The value is stored even before logon so connect sends it then. After logon it is
            // also pushed to the server, and an error is raised only when the server returned a
            // nonzero code.
            mConfig.emptyNull = value;
            if (isConnected) {
                int emptyNull = value ? 1 : 0;
                int jcirc = setServerConnectOption(option, emptyNull, "");
                if (jcirc != 0 && jciServerCode != 0) {
                    addAndThrowServerError(jciServerCode);
                }
            }
            break;
        case 1020:
            // Option 1020 decides whether the next logon sends the local host name.
            sendDevInfo = value;
            break;
        default:
            addAndThrowException(UniJDBCErrorTokens.SS_ILL_OPT);
        }
    }

    /**
    * Set the connection options
    * @param option The option code
    * @param value The option value
    * @throws SQLException if error occured
    */
    private void setConnectOption(int option, int value) throws SQLException {
        switch (option) {
        case UniJDBCTokens.SQL_TXN_ISOLATION:
            // Only the requested level is stored; startTransaction and executeSql read it later.
            mConfig.procIsoLevel = value;
            break;

        case UniJDBCTokens.SQL_DATA_MODEL:
            // Only the two 1NF values are accepted. The next logon sends the value as argument 3,
            // and UDT servers also receive it after logon.
            if (value == UniJDBCTokens.SQL_1NF_MODE_ON || value == UniJDBCTokens.SQL_1NF_MODE_OFF) {
                mConfig.isNF1 = value;
            } else
                addAndThrowException(UniJDBCErrorTokens.SS_ILL_OPT);
            break;

        default:
            addAndThrowException(UniJDBCErrorTokens.SS_ILL_OPT);
        }
    }

    /**
    * Set the connection options
    * @param option The option code
    * @param value The option value
    * @throws SQLException if error occured
    */
    private void setConnectOption(int option, String str) throws SQLException {
        // A null string is ignored for every option, including unknown ones.
        if (str == null)
            return;
        switch (option) {
        case UniJDBCTokens.SQL_OS_UID: // user name
            mConfig.userName = str;
            break;

        case UniJDBCTokens.SQL_OS_PWD: // password
            mConfig.password = str;
            break;

        case UniJDBCTokens.SQL_UVNLS_MAP:
            // Fall-through: each NLS option sets its own category and every category after it.
            // LC_NUMERIC sets numeric, monetary, ctype and collate but not time; MAP sets the map
            // and all five. The server call sends only the option code passed in.
            mConfig.NLSMap = str;
            //FALL THROUGH
        case UniJDBCTokens.SQL_UVNLS_LC_TIME:
            mConfig.NLSLCTime = str;
            mConfig.sconTime = true;
            //FALL THROUGH
        case UniJDBCTokens.SQL_UVNLS_LC_NUMERIC:
            mConfig.NLSLCNumeric = str;
            mConfig.sconNumeric = true;
            //FALL THROUGH
        case UniJDBCTokens.SQL_UVNLS_LC_MONETARY:
            mConfig.NLSLCMonetary = str;
            mConfig.sconMonetary = true;
            //FALL THROUGH
        case UniJDBCTokens.SQL_UVNLS_LC_CTYPE:
            mConfig.NLSLCCtype = str;
            mConfig.sconCtype = true;
            //FALL THROUGH
        case UniJDBCTokens.SQL_UVNLS_LC_COLLATE:
            mConfig.NLSLCCollate = str;
            mConfig.sconCollate = true;

            // Before logon the values stay in mConfig for connect to send.
            if (!isConnected)
                return;

            int jcirc = setServerConnectOption(option, 0, str);
            // The three NLS codes are raised as their own errors; any other server code is raised
            // with its server message.
            if (jcirc != 0 && jciServerCode != 0) {
                switch (jciServerCode) {
                case UniJDBCErrorTokens.SS_NLS_OFF:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_OFF);
                    break;
                case UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND);
                    break;
                case UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY);
                    break;
                default:
                    addAndThrowServerError(jciServerCode);
                    break;
                }
            }
            break;
        // LC_ALL: the string applies to every locale category
        case UniJDBCTokens.SQL_UVNLS_LOCALE:
        // Locale and LC_ALL set all five categories; the server is told once with the option code
        // passed in.
        case UniJDBCTokens.SQL_UVNLS_LC_ALL:
            mConfig.NLSLCTime = str;
            mConfig.sconTime = true;
            mConfig.NLSLCNumeric = str;
            mConfig.sconNumeric = true;
            mConfig.NLSLCMonetary = str;
            mConfig.sconMonetary = true;
            mConfig.NLSLCCtype = str;
            mConfig.sconCtype = true;
            mConfig.NLSLCCollate = str;
            mConfig.sconCollate = true;

            if (!isConnected)
                return;

            jcirc = setServerConnectOption(option, 0, str);
            if (jcirc != 0 && jciServerCode != 0) {
                switch (jciServerCode) {
                case UniJDBCErrorTokens.SS_NLS_OFF:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_OFF);
                    break;
                case UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_ITEM_NOTFOUND);
                    break;
                case UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY:
                    addAndThrowException(UniJDBCErrorTokens.SS_NLS_INVALID_CATEGORY_ENTRY);
                    break;
                default:
                    addAndThrowServerError(jciServerCode);
                    break;
                }
            }
            break;

        case 1019:
            // Option 1019 stores the device subkey sent at the next logon; option 1021 is accepted
            // and has no effect.
            devSubkey = str;
            break;

        case 1021:
            break;

        default:
            addAndThrowException(UniJDBCErrorTokens.SS_ILL_OPT);
        }
    }

    /**
     * Obtain the server error message for the specified error code
     * @param jciServerCode The cursor reference number
     * @param jciCode The server error code
     */
    private String getServerErrorMessage(int jciServerCode, int jciCode) {
        // The parameter named jciServerCode hides the field and carries the cursor reference (0 at
        // logon). The method returns null on RPC failure, fixed text for server code 100, and
        // otherwise the decoded message. It uses locals, so the status fields keep what the
        // failing call left.
        int rc = 0;
        int sc = 0;

        try {
            rpcOutPacket.write(0, jciServerCode);
            rpcOutPacket.write(1, jciCode);
            rpcOutPacket.write(2, 8);
            rpcOutPacket.write(3, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            rc = rpcInPacket.readInteger(0);
            if (rc != 0) { // RPC error, return null
                return null;
            }
            sc = rpcInPacket.readInteger(1);
            rpcInPacket.readInteger(3);
            if (sc == 100) { // JCI error reporting unsupported
                return "Server error message not available.";
            } else { // get the error message returned
                return mConnection.decodeBytes(rpcInPacket.readBytes(2));
            }
        } catch (UniRPCException e) {
            return null;
        }
    }

    // Big-endian int read/write helpers for the fetch headers
    private int getInt(byte[] dat, int offset) {
        // Big-endian read. Bytes 00 00 01 02 give 258, and masking with 0xFF makes byte 0xFF count
        // as 255 rather than -1.
        return ((dat[offset++] & 0xFF) << 24) + ((dat[offset++] & 0xFF) << 16)
                + ((dat[offset++] & 0xFF) << 8) + ((dat[offset++] & 0xFF) << 0);
    }

    private void setInt(byte[] dat, int offset, int value) {
        // Inverse of getInt: the most significant byte is written first, so 258 becomes 00 00 01
        // 02.
        dat[offset++] = (byte) ((value >> 24) & 0xFF);
        dat[offset++] = (byte) ((value >> 16) & 0xFF);
        dat[offset++] = (byte) ((value >> 8) & 0xFF);
        dat[offset++] = (byte) ((value >> 0) & 0xFF);
    }

    /**
     * Sends logNum and the cursor name. cursorRefNum is read from argument 2 before the status
     * checks and names the cursor in all later cursor requests.
     */
    private int openServerCursor() {
        try {
            rpcOutPacket.write(0, logNum);
            rpcOutPacket.writeChars(1, toServerByteArray(cursorName));
            rpcOutPacket.write(2, 13);
            rpcOutPacket.write(3, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);
            cursorRefNum = rpcInPacket.readInteger(2);
            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);
                return -1;
            }
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR);
            return -1;
        }
        return 0;
    }

    private synchronized void openCursor() throws SQLException {
        // A freshly opened cursor has no columns described and no markers defined yet.
        if (openServerCursor() != 0)
            throwException();
        mwCursorOpen = true;
        cursorOpen = false;
        pmarkDefined = false;
    }

    private int closeServerCursor() {
        try {
            // Closes the cursor named by cursorRefNum.
            rpcOutPacket.write(0, cursorRefNum);
            rpcOutPacket.write(1, 3);
            rpcOutPacket.write(2, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
        return 0;
    }

    private void closeCursor() throws SQLException {
        // The flags are reset only when the server close succeeds; a failed close leaves them as
        // they were.
        if (closeServerCursor() != 0)
            throwException();
        mwCursorOpen = false;
        pmarkDefined = false;
        sqExec = false;
        isPrepared = false;
        isExecuted = false;
        isExecInProg = false;
        isFetchInProg = false;

        if(_clientRS!=null && _reexecuteMode==EXEC_NORMAL) {
            /* close the client-side rowset unless we are re-executing */
            _clientRS.close();
            _clientRS = null;
        }
    }

    private int associateServerCursor() {
        // paraNum and callFlag are zeroed first, so a failed association leaves no parameters and
        // statement kind 3. The encoded command with its ';' is sent.
        jciReturnCode = 0;
        jciServerCode = 0;
        paraNum = 0;
        callFlag = 0;
        try {
            rpcOutPacket.write(0, cursorRefNum);
            rpcOutPacket.writeChars(1, toServerByteArray(outSql));
            rpcOutPacket.write(2, 0);
            rpcOutPacket.write(3, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            }

            jciServerCode = rpcInPacket.readInteger(1);
            if (jciServerCode != 0) {
                addServerError(jciServerCode);
                return -1;
            }
            paraNum = rpcInPacket.readInteger(2);
            callFlag = rpcInPacket.readInteger(3);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("callFlag received:" + callFlag);
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        return 0;
    }

    private UniJDBCParaMarker findParaMarker(int m) {
        UniJDBCParaMarker parks[];
        // Scroll re-execution uses the marker copies made by initializeClientResultSet. A null
        // array or an index past its end gives null, which callers report as insufficient
        // parameters.
        if (_reexecuteMode == EXEC_SCROLL) {
            parks = _paraMarkerVectorCopy;
        } else {
            parks = paraMarkerVector;
        }

        if (parks == null) {
            return null;
        } else {
            try {
                return parks[m];
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    private void associateCursor() throws SQLException {
        // On failure the cursor is closed before the error is raised, so the server cursor is not
        // left open.
        if (associateServerCursor() != 0) {
            closeCursor();
            throwException();
        }

        /* Allocate the parameter marker objects: */
        if(_reexecuteMode == EXEC_NORMAL) {
            // Only normal execution creates fresh markers; re-execution modes keep the existing
            // objects and their bound values.
            if (paraNum > 0) {
                paraMarkerVector = new UniJDBCParaMarker[paraNum];
            }
            for (int i = 0; i < paraNum; i++) {
                paraMarkerVector[i] = new UniJDBCParaMarker();
            }
        }

        isCall = (callFlag == 1);
        isSelect = (callFlag == 2);
        isDatam = (callFlag == 3);

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace("callFlag is " + callFlag);

    }

    /**
     * Parses one column description: cmask big-endian ints, then the label, name, table, format
     * and conversion bytes. autoInc exists only for non-UDT servers, giving 16 ints there and 15
     * for UDT.
     */
    private UniJDBCColumnDesc createColDesc(byte[] colData, int cmask) {
        UniJDBCColumnDesc colDesc = new UniJDBCColumnDesc();
        int offset = 0;
        colDesc.descListInt = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.sqlType = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.precision = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.scale = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.displaySize = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.nullable = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.dbType = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        colDesc.sqlnkType = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.size = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.updatable = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        if (!mConfig.isToUDT) {
            colDesc.autoInc = getInt(colData, offset);
            offset += Integer.SIZE / Byte.SIZE;
        } else
            colDesc.autoInc = 0;

        colDesc.labelLen = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.nameLen = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.tableLen = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.formatLen = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;
        colDesc.convLen = getInt(colData, offset);
        offset += Integer.SIZE / Byte.SIZE;

        int strLen = colDesc.labelLen + colDesc.nameLen + colDesc.tableLen + colDesc.formatLen
                + colDesc.convLen;

        // The blob must be exactly the ints, the strings and one trailing byte. A non-UDT column
        // with label length 4, name length 4 and other lengths 0 needs 16*4+8+1 = 73 bytes; any
        // other length returns null.
        if (colData.length != (cmask * Integer.SIZE / Byte.SIZE + strLen + 1))
            return null;
        byte[] strvalue = new byte[colDesc.labelLen];
        for (int i = 0; i < colDesc.labelLen; i++) {
            strvalue[i] = colData[i + offset];
            // value, subvalue and text marks in the label become line feeds
            if ((strvalue[i] == markCharacters[2])
                    || (strvalue[i] == markCharacters[3])
                    || (strvalue[i] == markCharacters[4]))
                strvalue[i] = 10;
        }
        colDesc.label = new String(strvalue);
        offset += colDesc.labelLen;

        // These strings are built with the platform default charset, unlike values decoded through
        // the connection.
        colDesc.name = new String(colData, offset, colDesc.nameLen);
        offset += colDesc.nameLen;
        colDesc.table = new String(colData, offset, colDesc.tableLen);
        offset += colDesc.tableLen;
        colDesc.format = new String(colData, offset, colDesc.formatLen);
        offset += colDesc.formatLen;
        colDesc.conv = new String(colData, offset, colDesc.convLen);
        offset += colDesc.convLen;

        // A column with a real name is searchable. An empty name is replaced by the label,
        // including its line-feed replacements.
        if (colDesc.name.length() > 0)
            colDesc.searchable = 1;

        if (colDesc.name.length() == 0) {
            colDesc.name = colDesc.label;
            colDesc.nameLen = colDesc.labelLen;
        }

        return colDesc;
    }

    private int serverColDescribe() {
        // Data-manipulation statements have no result columns, so the describe is skipped and
        // descVector is left unchanged.
        if (isDatam)
            return 0;

        jciReturnCode = 0;
        jciServerCode = 0;

        try {
            rpcOutPacket.write(0, cursorRefNum);
            rpcOutPacket.write(1, 16);
            rpcOutPacket.write(2, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            // Here argument 0 carries the status; the end-of-data code is accepted like 0.
            jciServerCode = rpcInPacket.readInteger(0);
            if ((jciServerCode != 0)
                    && (jciServerCode != mConfig.eodCode)) {
                return -1;
            }
            colNum = rpcInPacket.readInteger(2);
            // A reply for colNum columns has colNum+4 arguments, with the descriptions at 3
            // onward: 3 columns give 7 arguments and blobs at 3, 4 and 5.
            if (rpcInPacket.getArgumentCount() != (colNum + 4)) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            }

            /* number of int fields in a column description */
            int cmask = (Integer.SIZE / Byte.SIZE) * 4 - 1;
            if (!mConfig.isToUDT)
                cmask++;

            if (descVector == null)
                descVector = new Vector();
            else
                descVector.removeAllElements();

            for (int col = 0; col < colNum; col++) {
                UniJDBCColumnDesc colDesc = null;

                colDesc = createColDesc(rpcInPacket.readBytes(col + 3), cmask);
                if ((colDesc == null)) {
                    addException(UniJDBCErrorTokens.SS_RPC_ERR);
                    return -1;
                }
                descVector.addElement(colDesc);
            }
            // The cache is rebuilt at the new column count, so values of the previous result are
            // dropped.
            mColumnCache = new UniJDBCObject[colNum];

        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        return 0;
    }

    private synchronized void describeSql() throws SQLException {
        // The fetch pointer and row width are reset; cursorOpen is set only when the result has
        // columns.
        if (serverColDescribe() != 0)
            throwException();
        cursorOpen = false;
        badType = false;
        fetchPtr = -1;
        rowWidth = 0;
        if (colNum > 0)
            cursorOpen = true;
    }

    private void prepare() throws SQLException {
        // Any previous server cursor is closed first. Then fetch state is reset, a new cursor is
        // opened and the command is associated with it.
        if (mwCursorOpen) {
            mwCursorOpen = false;
            closeCursor();
        }

        initializeFetchControlParameters();

        openCursor();

        associateCursor();

        /*
         * Unless the config parameters indicate to do otherwise, gather column
         * descriptions:
         */
        if (!mConfig.descB4Exec || isCall) {
            return;
        }

        // After a cancel the describe is skipped, but the cursor is still marked open.
        if (!cancelled)
            describeSql();
        else
            cursorOpen = true;
        mStatement.setqmarks(paraNum);
    }

    private void checkPara() throws SQLException {
        // Scroll re-execution binds the saved copies, which were complete when they were saved, so
        // no check is made.
        if (_reexecuteMode == EXEC_SCROLL)
            return;

        // Calls need every input marker set. Other statements reject output markers and need every
        // marker set.
        if (isCall) {
            for (int i = 0; i < paraNum; i++) {
                UniJDBCParaMarker param = paraMarkerVector[i];
                if (param.isInput() && !param.hasBeenSet())
                    addAndThrowException(UniJDBCErrorTokens.SS_INSUFF_PARAMS);
            }
        } else {
            for (int i = 0; i < paraNum; i++) {
                UniJDBCParaMarker param = paraMarkerVector[i];
                if (param.isOutput())
                    addAndThrowException(UniJDBCErrorTokens.SS_ILLEGAL_OUT_PARAM);

                if (!param.hasBeenSet())
                    addAndThrowException(UniJDBCErrorTokens.SS_INSUFF_PARAMS);
            }
        }
    }

    private void paraMarkerDefine() throws SQLException {
        if (serverParaMarkerDefine() != 0)
            throwException();
    }

    /**
     * One request per marker, using its 1-based position with data type, SQL type, precision,
     * scale and parameter type. The first failure stops the loop.
     */
    private int serverParaMarkerDefine() {
        for (int i = 0; i < paraNum; i++) {
            try {
                UniJDBCParaMarker param = findParaMarker(i);
                if (param == null) {
                    addException(UniJDBCErrorTokens.SS_INSUFF_PARAMS);
                    return -1;
                }

                rpcOutPacket.write(0, cursorRefNum);
                rpcOutPacket.write(1, i + 1);
                rpcOutPacket.write(2, param.getDataType());
                rpcOutPacket.write(3, param.getSQLType());
                rpcOutPacket.write(4, param.getPrec());
                rpcOutPacket.write(5, param.getScale());
                rpcOutPacket.write(6, param.getParaType());
                rpcOutPacket.write(7, 6);
                rpcOutPacket.write(8, 0);
                rpcConnection.call(rpcOutPacket, rpcInPacket);

                jciReturnCode = rpcInPacket.readInteger(0);
                jciServerCode = rpcInPacket.readInteger(1);

                if (jciReturnCode != 0) {
                    addException(UniJDBCErrorTokens.SS_RPC_ERR);
                    return -1;
                } else if (jciServerCode != 0) {
                    addServerError(jciServerCode);

                    return -1;
                }
            } catch (UniRPCException e) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
                return -1;
            }
        }
        return 0;
    }

    private void paraMarkerBind() throws SQLException {
        if (serverParaMarkerBind() != 0)
            throwException();
    }

    /**
     * All values go in one request. Marker values fill arguments 2 onward and two integers follow;
     * with 2 parameters the values sit at 2 and 3 and the integers at 4 and 5.
     */
    private int serverParaMarkerBind() {

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverParaMarkerBind:enter");

        try {
            rpcOutPacket.write(0, cursorRefNum);

            int argCount;
            rpcOutPacket.write(1, paraNum);
            for (argCount = 0; argCount < paraNum; argCount++) {
                UniJDBCParaMarker param = findParaMarker(argCount);
                if (param == null) {
                    addException(UniJDBCErrorTokens.SS_INSUFF_PARAMS);
                    return -1;
                }
                byte[] data;
                // For calls a null value object sends empty bytes, and an SQL null sends the
                // connection's null database value, which logon may have replaced.
                if (isCall) {
                    UniJDBCObject obj = param.getValue();
                    if (obj == null) {
                        data = EMPTY_BYTES;
                    } else if (obj.isNull()) {
                        data = mConnection.getNullDatabaseValue();
                    } else {
                        data = obj.toDatabase();
                    }
                } else {
                    // Other statements send the value the marker itself encodes.
                    data = param.getDatabaseValue();
                }

                rpcOutPacket.write(argCount + 2, data);

            }
            rpcOutPacket.write(argCount + 2, 1);
            rpcOutPacket.write(argCount + 3, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);
                return -1;
            }
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverParaMarkerBind:leave-success");

        return 0;
    }

    private int serverExecuteSql() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverExecuteSql:enter");

        try {
            rpcOutPacket.write(0, cursorRefNum);

            // In auto-commit mode the execution's isolation level is sent; in manual mode the
            // constant 42 is sent instead, which the trace labels as the current isolation for a
            // nested transaction.
            if (mConfig.autoCommit)
                rpcOutPacket.write(1, execIsoLevel);
            else {
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE) {
                    mTrace
                            .writeTrace("serverExecuteSql:Using TX_CURRENT_ISOLATION level for nested transaction.");
                }
                rpcOutPacket.write(1, 42);
            }

            rpcOutPacket.write(2, 9);
            rpcOutPacket.write(3, 0);

            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);
            // The affected-row count is added to updCount, and execIsoLevel is replaced by the
            // level from argument 3 even when the call failed.
            updCount += rpcInPacket.readInteger(2);

            execIsoLevel = rpcInPacket.readInteger(3);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("exeIsoLevel(after-call):" + execIsoLevel);

            // Codes 930993 and 930991 clear cancelled and 930992 sets it. None of the three counts
            // as an error; they reach _lastExecServerCode like 0. Any other nonzero code sets
            // cancelled and records the server error.
            if (jciReturnCode != 0) { //RPC failure
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                    mTrace.writeTrace("UniJDBCProtocolU2Impl#serverExecuteSql:leave-RPC-error:"
                            + jciReturnCode);
                return -1;
            } //end RPC error
            else if (jciServerCode == 930993)
                cancelled = false;
            else if (jciServerCode == 930991)
                cancelled = false;
            else if (jciServerCode == 930992)
                cancelled = true;
            else if (jciServerCode != 0) {
                cancelled = true;
                addServerError(jciServerCode);
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                    mTrace.writeTrace("UniJDBCProtocolU2Impl#serverExecuteSql:leave-error:"
                            + jciServerCode);
                return -1;
            } //end JCI error

            // A nonzero value stored here sends later executions of this statement through a full
            // re-prepare.
            _lastExecServerCode = jciServerCode;
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL)
                mTrace.writeTrace("UniJDBCProtocolU2Impl#serverExecuteSql:leave-RPC-exeception");
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverExecuteSql:leave-success");
        }

        return 0;
    }

    private void executeSql() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeSql:enter");

        // The requested isolation is taken fresh for every execution.
        execIsoLevel = mConfig.procIsoLevel;

        execInProg = true;

        int res = serverExecuteSql();

        // A call is described and its output parameters are read right after it runs. execInProg
        // stays true if any step fails.
        if (res == 0 && isCall) {
            res = serverColDescribe();
            if (res == 0)
                res = serverFetchOutputParameters();
        }

        if (res != 0)
            throwException();

        execInProg = false;
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeSql:leave");
    }

    private void doExecute() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#doExecute:enter");

        // The count is zeroed so the server's counts from this execution alone are summed.
        updCount = 0;

        // Markers are checked each time, defined once per cursor, and bound on every execution.
        if (paraNum > 0) {
            checkPara();
            if (!pmarkDefined) {
                paraMarkerDefine();
                pmarkDefined = true;
            }
            paraMarkerBind();
        }
        execNestLevel = mConfig.txNestLevel;
        executeSql();

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#doExecute:leave");
    }

    private void preExecute() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#preExecute:enter");

        String innSql = mStatement.getCommandString();
        // A null command returns without changing state.
        if (innSql == null)
            return;

        if (isExecInProg)
            addAndThrowException(UniJDBCErrorTokens.SS_FUNC_SEQ_ERR);

        // Recorded exceptions from the previous statement are cleared before the new one is
        // checked.
        clearExceptions();

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace("isExecuted:" + isExecuted + ", isSelect:" + isSelect
                    + ", isFetchInProg:" + isFetchInProg);

        /**
         * if error in fetching SELECT rows or DataManip statement, 
         * re-execution should not be allowed. 
         * Need to close cursor before re-execution.
         */
        if ((isExecuted && isSelect) || isFetchInProg)
            addAndThrowException(UniJDBCErrorTokens.SS_INVALID_CURSOR);

        /* Save the statement strings: */
        inSql = new String(innSql);
        // The server expects a terminating ';': "SELECT 1" is sent as "SELECT 1;", and "X;" is
        // sent unchanged.
        if (innSql.charAt(innSql.length() - 1) != ';') {
            outSql = innSql + ';';
        } else {
            outSql = new String(innSql);
        }
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#preExecute:outSql:" + outSql);

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#preExecute:leave");
    }

    private void doExecuteAll() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#doExecuteAll:enter");

        preExecute();

        // cancelled is cleared so prepare describes the new command.
        cancelled = false;

        prepare();

        doExecute();

        // Marks the cursor executed; for a select this makes preExecute refuse another command
        // until the cursor is closed.
        isExecuted = true;
        execType = 1;

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#doExecuteAll:leave");
    }

    private int serverFetch() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverFetch:enter");

        try {
            // Asks for one buffer bounded by maxFetchBuff and maxFetchCols. Row count, header and
            // data land in the svr fields, which the caller takes over and clears.
            rpcOutPacket.write(0, cursorRefNum);
            rpcOutPacket.write(1, mConfig.maxFetchBuff);
            rpcOutPacket.write(2, mConfig.maxFetchCols);
            rpcOutPacket.write(3, 10);

            rpcOutPacket.write(4, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);
            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);
            svrFetchedRows = rpcInPacket.readInteger(2);

            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("cursor:" + cursorRefNum + ",svrFetchedRows=" + svrFetchedRows
                        + ",rc=" + jciReturnCode + ",sc=" + jciServerCode);

            // Reply arguments: 2 rows fetched, 3 header, 4 data, 5 server isolation level.
            serverIsoLevel = rpcInPacket.readInteger(5);
            svrFetchData = rpcInPacket.readBytes(4);
            svrFetchHeader = rpcInPacket.readBytes(3);

            // Rebuild the per-column header entries when the server sent none
            boolean shouldRecalculateCursorLength = svrFetchedRows > 0 && getInt(svrFetchHeader, 12) == 0;
            if (shouldRecalculateCursorLength) {
                int lastHeader = 12;
                int oldcurlen = getInt(svrFetchHeader, 0);
                int newcurlen = oldcurlen * descVector.size();
                int chaold = 16;
                int chanew = 16;
                int lastEnd = 0;
                int thisFlag = 1;
                byte tempFetchHeader[] = svrFetchHeader;
                // The new header holds 16 bytes plus 12 per entry; 2 rows of 3 columns give 6
                // entries and 16+72 = 88 bytes. Bytes 0 to 11 are copied and byte 12 gets the
                // entry count.
                svrFetchHeader = new byte[chanew + lastHeader * newcurlen];
                for (int i = 0; i < lastHeader; i++) {
                    svrFetchHeader[i] = tempFetchHeader[i];
                }
                setInt(svrFetchHeader, lastHeader, newcurlen);
                for (int roww = 0; roww < svrFetchedRows; roww++) {
                    int pos = 0;
                    // The int at 16+4*row of the old header bounds how many bytes the scan may
                    // consume for that row.
                    int nextStart = getInt(tempFetchHeader, chaold + roww * 4);
                    for (int col = 0; col < descVector.size(); col++) {
                        int thisLen = 0;
                        int thisStart = lastEnd;
                        while (pos < nextStart
                                && svrFetchData[thisStart] != 0
                                && svrFetchData[thisStart] != markCharacters[1]) {
                            thisStart++;
                            pos++;
                            thisLen++;
                        }
                        // Each entry gets offset lastEnd, the scanned length and value count 1.
                        setInt(svrFetchHeader, chanew, lastEnd);
                        setInt(svrFetchHeader, chanew + 4, thisLen);
                        setInt(svrFetchHeader, chanew + 8, thisFlag);
                        // A column ending on the separator moves lastEnd past it; a column ending
                        // on a zero byte or the row bound does not.
                        if (pos < nextStart
                                && svrFetchData[thisStart] == markCharacters[1]) {
                            lastEnd += thisLen + 1;
                            pos++;
                        } else
                            lastEnd += thisLen;
                        chanew += lastHeader;
                    }
                }
            }

            // The status is checked only after the buffers have been read.
            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }

        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverFetch:leave-success");

        return 0;
    }

    private int serverCancel() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverCancel:enter");

        try {
            rpcOutPacket.write(0, cursorRefNum);
            // Cancels the current cursor; on success cancelled is set so a later prepare skips
            // describing.
            rpcOutPacket.write(1, 2);
            rpcOutPacket.write(2, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }
            cancelled = true;
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverCancel:leave-success");

        return 0;
    }

    /**
     * Not synchronized on this object; only the session lock guards it.
     */
    public void executeCancel() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeCancel()#start");

        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            if (serverCancel() != 0) {
                throwException();
            }
        } finally {
            mConnection.unlockSession();
        }
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#executeCancel()#end");
    }

    public boolean nextRow() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#nextRow:enter");

        // A scrollable result reads from the client row set. Otherwise buffered rows are consumed,
        // and one more buffer is fetched only when the buffer is empty and the last header
        // reported more data.
        if (_clientRS != null) {
            return moveRow(MODE_NEXT, -1);
        } else if (rowsOfData == 0) {
            if (moreData) {
                if (serverFetch() != 0)
                    throwException();
                fetchedRows = svrFetchedRows;
                fetchHeader = svrFetchHeader;
                fetchData = svrFetchData;
                svrFetchData = null;
                svrFetchHeader = null;
                if (fetchedRows == 0)
                    return false;
                // Entries start after the four header ints; fetchNext takes the next row's entries
                // from there.
                fetchColinfoStart = 16;
                rowsOfData = getInt(fetchHeader, 0);
                dataSize = getInt(fetchHeader, (Integer.SIZE / Byte.SIZE));
                moreData = (getInt(fetchHeader, 2 * (Integer.SIZE / Byte.SIZE)) != 0);
                colEntries = getInt(fetchHeader, 3 * (Integer.SIZE / Byte.SIZE));
                if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
                    mTrace.writeTrace("UniJDBCProtocolU2Impl#nextRow:leave-2");
                return fetchNext();
            } else
                return false;
        } else {

            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
                mTrace.writeTrace("UniJDBCProtocolU2Impl#nextRow:leave-1");

            return fetchNext();
        }
    }

    private boolean fetchNext() throws SQLException {
        // Loads one row's entries and advances 12 bytes per column. With 3 columns the first row
        // starts at byte 16 and the second at 52.
        for (int j = 0; j < descVector.size(); j++) {
            UniJDBCColumnDesc colDesc = (UniJDBCColumnDesc) descVector.elementAt(j);
            colDesc.offset = getInt(fetchHeader, fetchColinfoStart);
            colDesc.width = getInt(fetchHeader, fetchColinfoStart + 4);
            colDesc.valCount = getInt(fetchHeader, fetchColinfoStart + 8);
            fetchColinfoStart += (3 * 4);
        }
        rowsOfData--;

        /* Current row is changed, so the column cache must be flushed: */
        for (int i = 0; i < mColumnCache.length; i++)
            mColumnCache[i] = null;

        return true;
    }

    private int serverFetchOutputParameters() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverFetchOutputParameters:enter");

        try {
            // The request carries the marker count.
            int llen = paraMarkerVector == null ? 0 : paraMarkerVector.length;
            rpcOutPacket.write(0, cursorRefNum);
            rpcOutPacket.write(1, llen);
            rpcOutPacket.write(2, 17);
            rpcOutPacket.write(3, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }

            /* Read the number of returned output values */
            int rowFetched = rpcInPacket.readInteger(2);
            int vectorindex = 0;
            // Returned values fill output markers in order as VARCHAR objects. Markers [in, out,
            // in, out] with 2 values put value 0 in marker 1 and value 1 in marker 3; input
            // markers are skipped.
            for (int i = 0; i < rowFetched; i++) {
                for (; vectorindex < llen; vectorindex++) {
                    UniJDBCParaMarker param = paraMarkerVector[vectorindex];

                    if (param.isOutput()) {
                        UniJDBCObject fetchColData = new UniJDBCVARCHAR(mStatement
                                .getUniJDBCConnection());
                        fetchColData.fromDatabase(rpcInPacket.readBytes(i + 3));
                        param.setValue(fetchColData);
                        vectorindex++;
                        break;
                    } // handle output parameters
                }
            }
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#serverFetchOutputParameters:leave");
        }

        return 0;
    }

    private int startTransaction() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#startTransaction:enter");
        }

        try {
            // Opens a transaction at the requested level. The server's active level from argument
            // 2 is stored, and txStarted is set only on success.
            rpcOutPacket.write(0, logNum);
            rpcOutPacket.write(1, mConfig.procIsoLevel);
            rpcOutPacket.write(2, 15);
            rpcOutPacket.write(3, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }
            mConfig.actIsoLevel = rpcInPacket.readInteger(2);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("new iso-level:" + mConfig.actIsoLevel);
            txStarted = true;
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }

        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#startTransaction:leave");
        }

        return 0;
    }

    private int commitTransaction() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#commitTransaction:enter");
        }

        try {
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("commitTransaction iso-level:" + mConfig.procIsoLevel);

            // Commit does not clear txStarted itself; its callers do. The server's active level
            // from argument 2 replaces actIsoLevel.
            rpcOutPacket.write(0, logNum);
            rpcOutPacket.write(1, 4);
            rpcOutPacket.write(2, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }
            mConfig.actIsoLevel = rpcInPacket.readInteger(2);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("commitTransaction new-iso-level:" + mConfig.actIsoLevel);
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#commitTransaction:leave");
        }

        return 0;
    }

    private int rollbackTransaction() {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#rollbackTransaction:enter");
        }

        try {
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("rollbackTransaction iso-level:" + mConfig.procIsoLevel);

            // Like commit: callers clear txStarted, and the active level from argument 2 replaces
            // actIsoLevel.
            rpcOutPacket.write(0, logNum);
            rpcOutPacket.write(1, 14);
            rpcOutPacket.write(2, 0);
            rpcConnection.call(rpcOutPacket, rpcInPacket);

            jciReturnCode = rpcInPacket.readInteger(0);
            jciServerCode = rpcInPacket.readInteger(1);

            if (jciReturnCode != 0) {
                addException(UniJDBCErrorTokens.SS_RPC_ERR);
                return -1;
            } else if (jciServerCode != 0) {
                addServerError(jciServerCode);

                return -1;
            }
            mConfig.actIsoLevel = rpcInPacket.readInteger(2);
            if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE)
                mTrace.writeTrace("rollbackTransaction new-iso-level:" + mConfig.actIsoLevel);
        } catch (UniRPCException e) {
            addException(UniJDBCErrorTokens.SS_RPC_ERR, e);
            return -1;
        }
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
            mTrace.writeTrace("UniJDBCProtocolU2Impl#rollbackTransaction:leave");
        }

        return 0;
    }

    /*
     * Return the value of the given 1-based column of the current row,
     * decoding it once into the column cache.
     */
    public synchronized UniJDBCObject getColumnValue(int index) throws SQLException {

        // In a scrollable result row 0 means the cursor is on no row.
        if (_clientRS != null && _clientRS.getCurrentRow() == 0) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SC_NO_CURRENT_ROW);
        }

        int cellIndex = index - 1;
        // Columns are 1-based: index 1 is cache slot 0, and any index outside 1 to the column
        // count is refused.
        if (cellIndex < 0 || cellIndex >= mColumnCache.length) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_INVALID_COL_INDEX,
                    new Object[] { new Integer(index) });
        }

        if (mColumnCache[cellIndex] == null) {
            /* We need to create the column object: */
            UniJDBCColumnDesc colDesc = (UniJDBCColumnDesc) descVector.elementAt(cellIndex);
            // The column's width bytes are copied from its offset in the row data. The builder
            // picks the value type from the SQL type, precision and scale are set, and the bytes
            // are decoded.
            byte[] rawData = new byte[colDesc.width];
            System.arraycopy(fetchData, colDesc.offset, rawData, 0, colDesc.width);

            UniJDBCObject newObj = mConnection.getObjectBuilder().createObject(colDesc.sqlType);
            newObj.setPrecision(colDesc.precision);
            newObj.setScale(colDesc.scale);
            newObj.fromDatabase(rawData);

            mColumnCache[cellIndex] = newObj;
        }

        return mColumnCache[cellIndex];
    }

    /**
    * The following static data is used in the decodeSqlState method.
    */
    private static final int m_code[] = { 1, 36, 1296, 46656, 1679616 };

    /**
    * Convert a native error number to a five-character base-36 SQL state.
    *
    * @param i - the native error code.
    * @return the SQL State string.
    */
    private String decodeSqlState(int i) {
        // Writes the code as five base-36 digits using the powers of 36 in m_code. 1691 = 1296 +
        // 10*36 + 35 gives "001AZ".
        char retChar[] = new char[5];
        int j = 0, k = 0;
        for (k = 4; k >= 0; k--) {
            j = i / m_code[k];
            i %= m_code[k];
            if (j < 10) {
                retChar[4 - k] = (char) (j + '0');
            } else {
                retChar[4 - k] = (char) (j - 10 + 'A');
            }
        }
        // After the loop j holds the last digit, so this writes again the character already placed
        // at index 4.
        if (j < 10) {
            retChar[4] = (char) (j + '0');
        } else {
            retChar[4] = (char) (j - 10 + 'A');
        }
        return new String(retChar);
    }

    private void addServerError(int errorNum) {
        // The message comes from a further RPC call for the current cursor, and the SQL state is
        // the base-36 form of the number.
        addException(getServerErrorMessage(cursorRefNum, errorNum), decodeSqlState(errorNum),
                UniJDBCErrorTokens.SS_SERVER);
    }

    private void addAndThrowServerError(int errorNum) throws SQLException {
        addAndThrowException(getServerErrorMessage(cursorRefNum, errorNum),
                decodeSqlState(errorNum), UniJDBCErrorTokens.SS_SERVER);
    }

    /**
     * Split a '~' separated cipher suite list into an array.
     * @param cssp
     * @return String array.
     */
    private static String[] sslConstructCipherSuites(String cssp) {
        // The count is one more than the number of '~'. "A~~B" gives 3 parts, "A", "" and "B", and
        // "A~B" gives "A" and "B".
        if (cssp != null) {
            int n = 1;
            for (int j = 0; (j = cssp.indexOf('~', j)) >= 0; j++, n++)
                ;
            int i;
            if (n > 0) {
                String xm[] = new String[n];
                int last = 0;
                for (i = 0; i < n; i++) {
                    int idx = cssp.indexOf('~', last);
                    if (last < idx) {
                        xm[i] = cssp.substring(last, idx);
                        last = idx + 1;
                    } else if (idx == -1) {
                        xm[i] = cssp.substring(last);
                    } else {
                        xm[i] = "";
                        last = idx + 1;
                    }
                }
                return xm;
            }
        }
        return null;
    }

    /**
     * Retrieve the column index using the column name
     *
     * @param columnName The column name used
     * @return The column index
     * @exception SQLException if any error occurs
     */
    public synchronized int getColumnIndex(String columnName) throws SQLException {
        // Matching ignores case and the first match wins; the result is 1-based.
        for (int i = 0; i < descVector.size(); i++) {
            UniJDBCColumnDesc descObj = (UniJDBCColumnDesc) descVector.elementAt(i);
            if (descObj.name.equalsIgnoreCase(columnName))
                return i + 1;
        } //end for

        throw (mMsgFactory.createException(UniJDBCErrorTokens.SS_INVALID_COL_NAME,
                new Object[] { columnName }));
    }

    public void reexecuteCursor() throws SQLException {
        if (!mConnection.lockSession())
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_CANNOT_LOCK_SESSION);

        try {
            // The cursor is cancelled first; its return value is not examined, so re-execution
            // goes ahead even if the cancel failed. If the last execution returned code 0 the
            // cursor is executed again; otherwise it is re-prepared in scroll mode using the saved
            // marker copies.
            initializeFetchControlParameters();
            serverCancel();
            if(_lastExecServerCode==0) {
                executeSql();
            }else {
                 _reexecuteMode = EXEC_SCROLL;
                 prepare();
                 doExecute();
                 isExecuted = true;
                _reexecuteMode=EXEC_NORMAL;
            }
        }finally {
            _reexecuteMode=EXEC_NORMAL;
            mConnection.unlockSession();
        }
    }

    public UniJDBCFetchBuffer fetchNextBuffer() throws SQLException {
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#fetchNextBuffer:enter");

        // The buffer takes over the server header and data; it is last when the more-data flag is
        // 0, and the svr fields are cleared.
        if (serverFetch() != 0)
            throwException();
        int grows = getInt(svrFetchHeader, 0);
        UniJDBCFetchBuffer fb = new UniJDBCFetchBuffer(grows, svrFetchHeader, svrFetchData);
        fb.setIsLast(getInt(svrFetchHeader, 2 * (Integer.SIZE / Byte.SIZE)) == 0);
        svrFetchData = null;
        svrFetchHeader = null;
        if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD)
            mTrace.writeTrace("UniJDBCProtocolU2Impl#fetchNextBuffer:leave");
        return fb;
    }

    public boolean moveRow(int mode, int row) throws SQLException {
        // Row movement exists only for scrollable results; forward-only results are refused.
        if (_clientRS != null)
            return _clientRS.moveRow(mode, row);
        else
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SC_NOT_IN_SC_MODE);
    }

    public int getCurrentRow() throws SQLException {
        if (_clientRS != null)
            return _clientRS.getCurrentRow();
        else
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SC_NOT_IN_SC_MODE);
    }

    public boolean testRowPosition(int loc) throws SQLException {
        if (_clientRS != null)
            return _clientRS.testRowPosition(loc);
        else
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_SC_NOT_IN_SC_MODE);
    }

    /**
     * Points the columns at one 0-based row of a stored buffer: row 2 of 3 columns starts at
     * 16+12*6 = 88. The cache is cleared afterwards.
     */
    public void setRowData(byte[] hdr, byte[] data, int row) {
        int lastHeader = 12;
        int size = descVector.size();
        int chaold = 16 + (lastHeader * (row * size));
        fetchHeader = hdr;
        fetchData = data;
        for (int i = 0; i < size; i++) {
            UniJDBCColumnDesc colDesc = (UniJDBCColumnDesc) descVector.elementAt(i);
            colDesc.offset = getInt(fetchHeader, chaold);
            colDesc.width = getInt(fetchHeader, chaold + 4);
            colDesc.valCount = getInt(fetchHeader, chaold + 8);
            chaold += 3 * 4;
        }
        for (int i = 0; i < mColumnCache.length; i++)
            mColumnCache[i] = null;
    }

    private void initializeClientResultSet() throws SQLException {
        // Any previous client row set is closed. A non-forward-only statement gets a new one and
        // copies of its bound markers for scroll re-execution.
        if (_clientRS != null)
            _clientRS.close();
        _clientRS = null;
        _paraMarkerVectorCopy = null;
        if (mStatement.getRSType() != ResultSet.TYPE_FORWARD_ONLY) {
            _clientRS = new UniJDBCClientSideRowSet(mConfig.getProperties(), this, mStatement);

            if(paraMarkerVector!=null) {
                /* Save copies of the parameter markers for scroll re-execution: */
                _paraMarkerVectorCopy = new UniJDBCParaMarker[paraMarkerVector.length];
                for(int i=0;i<paraMarkerVector.length;i++) {
                    _paraMarkerVectorCopy[i] = paraMarkerVector[i].duplicate();
                }
            }
                
        }
    }

    private byte[] toServerByteArray(String src) {
        // Every string sent to the server is encoded by the connection.
        return mConnection.encodeString(src);
    }

    /**
     * Client-side rows of a scrollable result; null in forward-only mode.
     */
    private UniJDBCClientSideRowSet _clientRS = null;
    /**
     * Results of the last serverFetch, held until nextRow or fetchNextBuffer takes them over.
     */
    private int svrFetchedRows;
    private byte[] svrFetchHeader;
    private byte[] svrFetchData;
    /**
     * Reply bytes of the last serverGetInfo, or null when it returned none.
     */
    private byte[] svrGetInfoData;

    /* _reexecuteMode==EXEC_NORMAL, normal execution
     *                EXEC_PREPARE, re-execution of a prepared statement
     *                EXEC_SCROLL, re-execution for scroll move
     */
    private static final int EXEC_NORMAL=0;
    private static final int EXEC_PREPARE=1;
    private static final int EXEC_SCROLL=2;    
    private int _reexecuteMode=EXEC_NORMAL;

    /**
     * Server code of the last successful execution; zero lets re-execution reuse the cursor.
     */
    private int _lastExecServerCode=0;

    /**
     * Copies of the markers saved for scroll re-execution.
     */
    private UniJDBCParaMarker _paraMarkerVectorCopy[]=null;

    /**
     * Must be set before connect, which reads it when writing the logon packet.
     */
    protected void setCP(boolean val) {
        mCPon = val;
    }
}
