/*
 * Implements a JDBC Connection on top of one UniJDBCProtocol session. The constructor reads the
 * driver properties, sets up tracing and the message factory, and opens the database through the
 * protocol; if the setup that follows fails, it closes the session again. Each statement made by
 * _createStatement, _prepareCall or _prepareStatement is registered in mStmtList so that close(),
 * closeAllStatements() and restoreDefaultProperties() can close it. Transactions, isolation,
 * warnings and reopening go to the protocol, while mIsUniverse selects the object builder, the
 * wallet procedure name and whether the quoted-identifier command is sent.
 * lockSession/unlockSession add a session lock that spans calls, separate from the Java monitor,
 * and encodeString/decodeBytes convert text with the configured client encoding.
 */
package com.rs.u2.jdbc;

import java.io.UnsupportedEncodingException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance owns one protocol session, opened in the constructor and ended by close() or, if
 * still open, by finalize().
 */
public class UniJDBCConnectionImpl implements UniJDBCConnection {
	/**
	 * Commit, rollback, auto-commit, isolation and warning calls are forwarded to this object, and
	 * createProtocol() hands out duplicates of it.
	 */
	private UniJDBCProtocol mProtocol;
	private String mURL;
	private UniJDBCProperties mProps;
	/**
	 * Open statements created through this connection; addToStmtList fills it and
	 * removeFromStmtList drains it, and both close loops rely on that draining.
	 */
	private Vector mStmtList;
	/**
	 * Turns true only after executeOpenDatabase succeeds and false only after executeCloseDatabase
	 * returns; the statement factories and rollback refuse to work while it is false.
	 */
	private boolean mIsOpen = false;
	private boolean mReadOnly = false;
	/**
	 * Can only become true for a connection where isUniverse() is false; see the property check in
	 * the constructor.
	 */
	private boolean mUseUd72ColumnLabel = false;
	private SQLWarning mConnWarnings = null;
	private UniJDBCMsgFactory mMsgFactory; // multiple language support
	/**
	 * Defaults to true until setDBMSType changes it, which also replaces mObjectBuilder.
	 */
	private boolean mIsUniverse = true;
	private UniJDBCObjectBuilder mObjectBuilder = null;
	/**
	 * Session lock flag, read and written only inside synchronized methods; it stays set across
	 * calls until unlockSession clears it.
	 */
	private boolean mSessionMutexLocked = false;
	private Thread mLockThread = null;
	private UniJDBCTrace mTrace;
	private final String U2NullValue = new String(new char[] { (char) 0x20AC });
	private String mNullDisplay = null;
	/**
	 * Default one-byte marker; isNullValue compares values against whatever array is stored here,
	 * byte for byte.
	 */
	private byte[] mDatabaseNullValue = { (byte) 0x80 };
	/**
	 * Null means encodeString and decodeBytes use the platform default charset.
	 */
	private String mClientEncoding = null;
	private int _serverProductVersion;
	private int _clientMiddlewareVersion;
	private int _serverMiddlewareVersion;
	private Map _typeMap;

	/**
	 * Status codes at or above this base are shifted down by it before they index ADEErrText, so
	 * 101203 and 3 give the same text.
	 */
	private final int adeMsgBase = 101200;
	/**
	 * Index of the last entry in ADEErrText, used for any code that is out of range.
	 */
	private final int adeErrUnknownError = 41;

	// ADE error text strings, indexed by error code
	private String[] ADEErrText = {
			"Operation was successful.",
			"Key was not found in key store.",
			"Password is invalid.",
			"Key store was not found or could not be opened.",
			"You must first be granted access to this key. Please contact your UniData administrator.",
			"Insufficient memory.",
			"Digest was not successfully generated.",
			"Encryption/decryption was not successful.",
			"You must provide password to access the key.",
			"Failed to get current user name.",
			"Key is not activated.",
			"Key already exists.",
			"Writing to key store was not successful.",
			"Key is still being used.",
			"File was not referenced by key.",
			"Files/fields value was corrupted.",
			"Group is not supported on Windows.",
			"Cipher is not supported.",
			"Unable to delete key from key store.",
			"Data was not previously encrypted by U2.",
			"Key length is too large.",
			"Keystore is corrupted.",
			"Key is already activated.",
			"Key is already deactivated.",
			"User/group is not among key's grantees.",
			"User/group is not valid on system.",
			"Keystore is not allowed to be used on this machine.",
			"Only key creator is allowed to perform this operation.",
			"Only key creator or UniVerse administrator is allowed to perform this operation.",
			"Not an encryption key.",
			"Not an encryption wallet.",
			"Failed to lock encryption key.",
			"Master key has not been set up. See uvregen utility documentation.",
			"Failed to initialize encryption engine.",
			"Invalid password policy file.",
			"Invalid password policy value.",
			"Password does not conform to password policy.",
			"Password has expired.",
			"Failed to cascade password change to wallets.\nPlease manully update wallets containing the key (remove and add back).",
			"Password is not compliant to policy.",
			"Unable to activate/deactivate/delete key on TM.",
			"Unknown error." };

	public UniJDBCConnectionImpl(String URL, Properties properties) throws SQLException {
		// Delegates with bUseCP false.
		this(URL, properties, false);
	}

	public UniJDBCConnectionImpl(String URL, Properties properties, boolean bUseCP) throws SQLException {
		UniJDBCProperties props = new UniJDBCProperties(properties);
		mProps = props;
		mStmtList = new Vector();

		// initialize the tracing
		mTrace = new UniJDBCTrace();
		// A tracelevel that is not a number is ignored, so the trace keeps the level UniJDBCTrace
		// starts with.
		String tmpTraceLevelStr = props.getProperty("tracelevel");
		if (tmpTraceLevelStr != null) {
			try {
				int tmpTraceLevel = Integer.parseInt(tmpTraceLevelStr);
				mTrace.setLevel(tmpTraceLevel);
			} catch (NumberFormatException e) {
				// ignore if tracelevel is not a number
			}
		}
		String tmpTraceFileStr = props.getProperty("tracefile");
		if (tmpTraceFileStr != null) {
			mTrace.setTraceFile(tmpTraceFileStr);
		}

		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#constructor#enter");
		}

		// set the client locale based on the values of language and country
		// passed into the connection properties
		String language = props.getProperty("language");
		String country = props.getProperty("country");

		// Both language and country must be given; if only one is set, the factory uses its
		// default locale.
		if (language != null && country != null) {
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE) {
				mTrace.writeTrace("Using language:" + language + ",country:" + country);
			}
			mMsgFactory = new UniJDBCMsgFactory(new Locale(language, country));
		} else {
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_VARIABLE) {
				mTrace.writeTrace("Using default language");
			}
			mMsgFactory = new UniJDBCMsgFactory();
		}

		mURL = URL;

		// set up protocol
		mProtocol = new UniJDBCProtocolU2Impl(this);
		((UniJDBCProtocolU2Impl) mProtocol).setCP(bUseCP);
		// If the open throws, the exception propagates before mIsOpen is set, so no half-open
		// connection is left behind.
		mProtocol.executeOpenDatabase(props);
		// Must be set before createStatement below, because _createStatement throws on a
		// connection that is not open.
		mIsOpen = true;

		try {
			// isUniverse() is read only after the open, so any setDBMSType call made during
			// executeOpenDatabase already affects this choice.
			if (!this.isUniverse()) {
				// turn on QUOTED_IDENTIFIER for UniData
				Statement s = this.createStatement();
				s.execute("SET QUOTED_IDENTIFIER ON;");
				s.close();
			}

			// see whether the ud72_columnlabel is required or not
			// by default, it is not required
			String tmp = props.getProperty("ud72_columnlabel");
			// The value is compared with "true" ignoring case; any other value, or a connection
			// where isUniverse() is true, leaves the flag false.
			if (!this.isUniverse() && tmp != null && tmp.equalsIgnoreCase("true"))
				mUseUd72ColumnLabel = true;

			String walletid = props.getProperty("walletid");
			String walletpass = props.getProperty("walletpass");
			// Both wallet values must be present and non-empty; if either is blank, activation is
			// skipped without an error.
			if (walletid != null && walletpass != null && walletid.length() > 0 && walletpass.length() > 0) {
				activateWallet(walletid, walletpass);
			}
		} catch (SQLException e) {
			// the caller gets no connection: log off the server session now
			close();
			// The original exception is rethrown after close(); if close() itself throws, that
			// exception propagates instead.
			throw e;
		}

		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#constructor#leave");
		}
	}

	/**
	 * Calls the wallet procedure with the id and password as inputs and two LONGVARCHAR outputs,
	 * then reads only output 3 as the status. isUniverse() picks the procedure name with or
	 * without a leading asterisk.
	 */
	private void activateWallet(String walletid, String walletpass) throws SQLException {
		String stmt = null;
		CallableStatement s = null;
		if (isUniverse()) {
			stmt = "call *ACTIVATE_WALLET(?, ?, ?, ?)";
		} else {
			stmt = "call ACTIVATE_WALLET(?, ?, ?, ?)";
		}
		s = this.prepareCall(stmt);
		((UniJDBCStatement) s).markInternalStatement(true);
		s.setString(1, walletid);
		s.setString(2, walletpass);

		s.registerOutParameter(3, Types.LONGVARCHAR);
		s.registerOutParameter(4, Types.LONGVARCHAR);

		s.execute();
		String status = s.getString(3);
		s.close();
		// Status "0" means success; any other value is parsed as an integer and mapped by
		// getErrMsg, e.g. "101221" becomes 21, which gives "Keystore is corrupted.".
		if (!status.equalsIgnoreCase("0")) {
			// a non-zero status is an ADE error code
			int errorCode = Integer.parseInt(status);
			throw new SQLException(getErrMsg(errorCode));
		}
	}

	/**
	 * Maps a status code to text by subtracting adeMsgBase when the code reaches it, then indexing
	 * ADEErrText for 0 through 0x29 (41, the last index). E.g. 7 gives "Encryption/decryption was
	 * not successful."; 500 and -1 both give "Unknown error.".
	 */
	private String getErrMsg(int errorCode) {
		if (errorCode >= adeMsgBase)
			errorCode -= adeMsgBase;
		if (errorCode >= 0x00 && errorCode <= 0x29)
			return ADEErrText[errorCode];

		return ADEErrText[adeErrUnknownError];
	}

	/**
	 * Check whether a connection is closed
	 */
	private void checkClosed() throws SQLException {
		// Only isValid calls this in the shown code; it turns a closed connection into a plain
		// SQLException.
		if (isClosed()) {
			throw new SQLException("This connection has been closed.");
		}
	}
	
	public boolean IsSocketAlive(){
		// Forwards the liveness check to the protocol session.
		return mProtocol.IsSocketAlive();
	}
	
	private void throwNotSupported() throws SQLException {
		// Always throws, so the return statements that follow its calls in the unsupported methods
		// never run.
		throw new SQLException("Not supported.");
	}

	/**
	 * @see UniJDBCConnection#getTrace()
	 */
	public UniJDBCTrace getTrace() {
		return mTrace;
	}

	/**
	 * @see UniJDBCConnection#getclLocale()
	 */
	public String getclLocale() {
		// Always null here.
		return null;
	}

	/**
	 * @see UniJDBCConnection#getURL()
	 */
	public String getURL() {
		return mURL;
	}

	/**
	 * @see UniJDBCConnection#getMsgFactory()
	 */
	public UniJDBCMsgFactory getMsgFactory() {
		return mMsgFactory;
	}

	/**
	 * @see UniJDBCConnection#setDBMSType(String)
	 */
	public void setDBMSType(String DBMSType) {
		// The comparison ignores case; any other string selects the isUniverse() path and its
		// object builder.
		if (DBMSType.equalsIgnoreCase("UNIDATA")) {
			mIsUniverse = false;
			mObjectBuilder = new UnidataObjectBuilder(this);
		} else {
			mIsUniverse = true;
			mObjectBuilder = new UniverseObjectBuilder(this);
		}
	}

	/**
	 * @see UniJDBCConnection#isUniverse()
	 */
	public boolean isUniverse() {
		return mIsUniverse;
	}

	/**
	 * @see UniJDBCConnection#getObjectBuilder()
	 */
	public UniJDBCObjectBuilder getObjectBuilder() {
		return mObjectBuilder;
	}

	/**
	 * @see UniJDBCConnection#createProtocol()
	 */
	public UniJDBCProtocol createProtocol() throws SQLException {
		// Gives callers a duplicate of the session protocol rather than mProtocol itself.
		return mProtocol.duplicate();
	}

	/**
	 * @see UniJDBCConnection#restoreDefaultProperties()
	 */
	public void restoreDefaultProperties() throws SQLException {
		// Closes the statements first, then turns auto-commit back on through the protocol.
		closeAllStatements();
		setAutoCommit(true);
	}

	/**
	 * @see UniJDBCConnection#getNullDisplay()
	 */
	public String getNullDisplay() {
		return mNullDisplay;
	}

	/**
	 * @see UniJDBCConnection#getNullDatabaseValue()
	 */
	public byte[] getNullDatabaseValue() {
		return mDatabaseNullValue;
	}

	/**
	 * set up the null value that the database uses to store NULL value
	 * 
	 * @param nullValue
	 *            bytes to be stored; ignored if null
	 */
	public void setNullDatabaseValue(byte[] nullValue) {
		// A null argument keeps the previous marker.
		if (nullValue != null) {
			this.mDatabaseNullValue = nullValue;
		}
	}

	/**
	 * @see UniJDBCConnection#isNullValue(byte[])
	 */
	public boolean isNullValue(byte[] value) {
		// Null and length mismatches are false before any byte is compared; e.g. with the default
		// one-byte marker, a two-byte value is rejected by length alone.
		if (value == null) {
			return false;
		}
		if (value.length != mDatabaseNullValue.length) {
			return false;
		}
		for (int i = 0; i < value.length; i++) {
			if (value[i] != mDatabaseNullValue[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fixed sample that setClientEncoding decodes only to test whether the charset name is
	 * accepted; the decoded text is discarded.
	 */
	private static final byte _encodingTestData[] = { 1, 2, 3, 65, 66, 48, 49 };

	/**
	 * set up the client encoding for the connection
	 * 
	 * @param encoding
	 *            client encoding
	 * @throws SQLException
	 *             encoding is invalid
	 */

	public void setClientEncoding(String encoding) throws SQLException {
		try {
			// Only the exception matters: an unknown charset name raises
			// UnsupportedEncodingException, which becomes the driver's SS_UNSUPPORTED_ENCODING
			// error.
			new String(_encodingTestData, encoding);
		} catch (UnsupportedEncodingException e) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED_ENCODING, new Object[] { encoding });
		}

		// Stored only after the test decode passes, so a rejected name leaves the earlier encoding
		// in place.
		this.mClientEncoding = encoding;
	}

	/**
	 * @see UniJDBCConnection#decodeBytes(byte[])
	 */
	public String decodeBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		// Without a configured encoding, the platform default charset is used.
		if (mClientEncoding == null) {
			return new String(bytes);
		}

		String result = null;
		try {
			result = new String(bytes, mClientEncoding);
		} catch (Exception e) {
			// A decode failure returns null rather than throwing, so callers get null both for
			// null input and for failed decoding.
			return null;
		}
		return result;
	}

	/**
	 * @see UniJDBCConnection#encodeString(String)
	 */
	public byte[] encodeString(String string) {
		if (string == null) {
			return null;
		}

		if (mClientEncoding == null) {
			// Without a configured encoding, the platform default charset is used.
			return string.getBytes();
		}

		byte[] result;
		try {
			result = string.getBytes(mClientEncoding);
		} catch (Exception e) {
			// An encode failure returns null, the same as for null input.
			return null;
		}
		return result;
	}

	/**
	 * @see UniJDBCConnection#lockSession()
	 */
	public boolean lockSession() {
		// -1 selects the wait-forever branch of lockSession(long).
		return lockSession(-1);
	}

	/**
	 * @see UniJDBCConnection#lockSession(long)
	 */
	public synchronized boolean lockSession(long milliSeconds) {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#lockSession():Thread:" + Thread.currentThread().getName()
					+ ":enter");
		}
		try {
			// milliSeconds <= 0 means wait forever
			long end = System.currentTimeMillis() + milliSeconds;
			// The flag is checked again after every wake, because a timeout or a notify can return
			// while another thread has taken the lock first.
			while (mSessionMutexLocked) {
				if (milliSeconds <= 0) {
					Thread.yield();
					// wait() releases this object's monitor, which lets unlockSession enter and
					// clear the flag.
					wait();
				} else {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						// the time is up and the session is still locked
						return false;
					}
					Thread.yield();
					wait(left);
				}
			}
			// The lock is not reentrant: a thread that already holds it waits like any other
			// caller.
			mLockThread = Thread.currentThread();
			mSessionMutexLocked = true;
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
				mTrace.writeTrace("UniJDBCConnectionImpl#lockSession():Thread:" + Thread.currentThread().getName()
						+ ":leave:locked");
			}
		} catch (Exception e) {
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
				mTrace.writeTrace("UniJDBCConnectionImpl#lockSession():Thread:" + Thread.currentThread().getName()
						+ ":leave:error:" + e);
			}
			// An interrupted wait ends here with false and the lock not taken.
			return false;
		}
		return true;
	}

	/**
	 * @see UniJDBCConnection#unlockSession()
	 */
	public synchronized void unlockSession() {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#unlockSession():Thread:" + Thread.currentThread().getName()
					+ ":enter");
		}
		// There is no owner check: any thread may release the lock, and releasing when it is not
		// held only notifies.
		if (mSessionMutexLocked) {
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
				mTrace.writeTrace("UniJDBCConnectionImpl#unlockSession():Thread:" + Thread.currentThread().getName()
						+ ":lock-released");
			}
			mSessionMutexLocked = false;
		}
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#unlockSession():Thread:" + Thread.currentThread().getName()
					+ ":leave");
		}
		// Wakes one waiting thread, which runs its while loop again before it takes the lock.
		notify();
	}

	/**
	 * @see UniJDBCConnection#markCursorsToClosed(boolean)
	 */
	public synchronized void markCursorsToClosed(boolean flag) {
	}

	private synchronized void addToStmtList(UniJDBCStatement stmt) {
		// The constructor always creates the list, so this only guards against a null field.
		if (mStmtList == null) {
			mStmtList = new Vector();
		}
		mStmtList.addElement(stmt);
	}

	/**
	 * @see UniJDBCConnection#removeFromStmtList(UniJDBCStatement)
	 */
	public synchronized void removeFromStmtList(UniJDBCStatement stmt) {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#removeFromStmtList():enter");
		}
		// A null statement is a no-op apart from tracing.
		if (stmt == null) {
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL) {
				mTrace.writeTrace("UniJDBCConnectionImpl#removeFromStmtList():leave:try to remove a null statment.");
			}
			return;
		}
		boolean rc;
		int stmtInList = 0;
		if (mStmtList != null) {
			// removeElement removes the first equal entry; rc is false when the statement was not
			// registered, e.g. when it was already removed.
			rc = mStmtList.removeElement(stmt);
			if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL) {
				mTrace.writeTrace("UniJDBCConnectionImpl#removeFromStmtList():removed-flag:" + rc
						+ ",number of statement left:" + mStmtList.size());
			}
		}
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#removeFromStmtList():leave");
		}
	}

	/**
	 * @see UniJDBCConnection#isANSIJoin()
	 */
	public boolean isANSIJoin() {
		return true;
	}

	/**
	 * @see UniJDBCConnection#isUSVER()
	 */
	public boolean isUSVER() {
		return false;
	}

	/**
	 * @see UniJDBCConnection#getDbName()
	 */
	public String getDbName() {
		// The database name is the "account" connection property as given to the constructor.
		return mProps.getProperty("account");
	}

	/**
	 * Get the user the connection logged on as
	 */
	public String getUserName() {
		// Read from the "user" property, not from the server.
		return mProps.getProperty("user");
	}

	/**
	 * @see UniJDBCConnection#getCurrency()
	 */
	public String getCurrency() {
		// always returns $
		return "$";
	}

	/**
	 * @see UniJDBCConnection#getdbCentury()
	 */
	public String getdbCentury() {
		// always returns $
		return "$";
	}

	/**
	 * @see UniJDBCConnection#getdbTime()
	 */
	public String getdbTime() {
		return null;
	}

	/**
	 * @see UniJDBCConnection#getdbLocaleProp()
	 */
	public boolean getdbLocaleProp() {
		return false;
	}

	/**
	 * @see UniJDBCConnection#getglDate()
	 */
	public String getglDate() {
		return null;
	}

	/**
	 * @see UniJDBCConnection#getglDateTime()
	 */
	public String getglDateTime() {
		return null;
	}

	/**
	 * @see UniJDBCConnection#getdbTodayStart()
	 */
	public long getdbTodayStart() {
		return 0;
	}

	/**
	 * @see UniJDBCConnection#getdbTodayDate()
	 */
	public long getdbTodayDate() {
		return 0;
	}

	/**
	 * @see UniJDBCConnection#getuseDtenv()
	 */
	public boolean getuseDtenv() {
		return false;
	}

	/**
	 * @see UniJDBCConnection#getclLocaleProp()
	 */
	public boolean getclLocaleProp() {
		return false;
	}

	/**
	 * @see UniJDBCConnection#getdbDate()
	 */
	public String getdbDate() {
		return null;
	}

	public boolean isUseUd72ColumnLabel() {
		return mUseUd72ColumnLabel;
	}

	/* *****************************************************************************/
	/* Override Functions: */
	/* *****************************************************************************/

	/**
	 * @see Object#finalize()
	 */
	protected void finalize() throws Throwable {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#finalize():enter");
		}
		// Closes a connection that was never closed; any SQLException is swallowed because
		// finalize has no caller to report it to.
		if (mIsOpen) {
			try {
				this.close();
			} catch (SQLException ex) {
			}
		}
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#finalize():leave");
		}
	}

	/* *****************************************************************************/
	/* implements from Connection: */
	/* *****************************************************************************/

	public void clearWarnings() throws SQLException {
		// Clears both the local chain and the protocol's pending warnings, so getWarnings will not
		// bring old ones back.
		mConnWarnings = null;
		if (mProtocol != null) {
			mProtocol.clearWarnings();
		}
	}

	public synchronized void close() throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#close():enter");
		}
		// A second close() returns at once, so repeated calls are harmless.
		if (mIsOpen == false) {
			return; // Connection already closed: a no-op
		}

		/*
		 * Close all the statement opened in this connection
		 */
		while (mStmtList.size() > 0) {
			((UniJDBCStatement) mStmtList.elementAt(0)).close();
		}

		/*
		 * Close the database on the server
		 */
		mProtocol.executeCloseDatabase();
		// Cleared only after executeCloseDatabase returns; if that call or a statement close
		// throws, the connection still reports open.
		mIsOpen = false;
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#close():leave");
		}
	}

	/**
	 * Like close() but keeps the session: each statement close error is traced and the loop goes
	 * on, and it does nothing on a closed connection.
	 */
	public synchronized void closeAllStatements() {
		if (mIsOpen == false)
			return;
		while (mStmtList.size() > 0) {
			UniJDBCStatement us = (UniJDBCStatement) mStmtList.elementAt(0);
			try {
				us.close();
			} catch (SQLException ex) {
				if (mTrace.mLevel >= UniJDBCTrace.LEVEL_GENERAL) {
					mTrace.writeTrace("UniJDBCConnectionImpl#closeAllStatements():error:" + ex);
				}
			}
		}
	}

	public void refresh(int action) throws SQLException {
		// Only the KEEPRPC and RECONNECT modes do anything; any other action value is ignored
		// without an error.
		if (action == UniJDBCProtocol.CONNECT_MODE_KEEPRPC || action == UniJDBCProtocol.CONNECT_MODE_RECONNECT) {
			// The reopen uses the same properties the constructor stored in mProps.
			mProtocol.executeReopenDatabase(mProps, action);
			if (!this.isUniverse()) {
				// turn on QUOTED_IDENTIFIER for UniData
				Statement s = this.createStatement();
				try {
					s.execute("SET QUOTED_IDENTIFIER ON;");
				} finally {
					// The finally block closes the statement even when the command fails, so it is
					// not left in mStmtList.
					s.close();
				}
			}
		}
	}

	public void commit() throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#commit():enter");
		}
		mProtocol.executeCommit();
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#commit():leave");
		}
	}

	/**
	 * Every plain Statement comes from here: the open check comes first, then the new statement is
	 * registered so the close loops can reach it.
	 */
	private synchronized UniJDBCStatement _createStatement() throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_createStatement():enter");
		}
		if (mIsOpen == false) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NOT_CONNECTED); // Connection already
														// closed
		}
		UniJDBCStatementImpl stmt = new UniJDBCStatementImpl(this);
		addToStmtList(stmt);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_createStatement():leave");
		}
		return stmt;
	}

	public synchronized Statement createStatement() throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#createStatement():enter");
		}
		UniJDBCStatement stmt = _createStatement();
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#createStatement():leave");
		}
		return stmt;
	}

	public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#createStatement(int,int):enter");
		}

		// Validation happens before _createStatement, so a rejected combination never adds a
		// statement to mStmtList.
		checkTypeAndConcurrency(resultSetType, resultSetConcurrency);

		UniJDBCStatement stmt = _createStatement();
		stmt.setRSType(resultSetType);
		stmt.setRSConcurrency(resultSetConcurrency);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#createStatement(int,int):leave");
		}
		return stmt;
	}

	public boolean getAutoCommit() throws SQLException {
		return mProtocol.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		// Not supported, return null;
		return null;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		// Builds a new metadata object on each call.
		return new UniJDBCDatabaseMetaData(this);
	}

	public int getTransactionIsolation() throws SQLException {

		int retVal = mProtocol.getIsoLevel();
		mTrace.writeTrace("getTransactionIsolation returns:" + retVal);

		return retVal;
	}

	public Map getTypeMap() throws SQLException {
		return _typeMap;
	}

	public SQLWarning getWarnings() throws SQLException {
		SQLWarning w = null;
		// Moves any pending protocol warnings to the end of the local chain, then clears them on
		// the protocol so they are not appended twice. E.g. local W1 plus pending W2 returns
		// W1→W2, and a later call with nothing pending returns W1→W2 again.
		if (mProtocol != null && (w = mProtocol.getWarnings()) != null) {
			addWarning(w);
			mProtocol.clearWarnings();
		}
		return mConnWarnings;
	}

	/**
	 * Appends w at the tail by walking the chain, so warnings keep their arrival order.
	 */
	private void addWarning(SQLWarning w) {
		if (mConnWarnings == null) {
			mConnWarnings = w;
		} else {
			SQLWarning tmp = mConnWarnings;
			while (tmp.getNextWarning() != null) {
				tmp = tmp.getNextWarning();
			}
			tmp.setNextWarning(w);
		}
	}

	public boolean isClosed() throws SQLException {
		return !mIsOpen;
	}

	public boolean isReadOnly() throws SQLException {
		return mReadOnly;
	}

	public String nativeSQL(String sql) throws SQLException {
		// The SQL text is rewritten by UniJDBCNativeSQL, which also receives this connection.
		return (new UniJDBCNativeSQL(sql, this)).getNewString();
	}

	/**
	 * Same pattern as _createStatement: the open check comes first, then the callable statement is
	 * registered in mStmtList.
	 */
	private UniJDBCCallableStatement _prepareCall(String stmt) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_pepareCall(String):enter");
		}
		if (mIsOpen == false) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NOT_CONNECTED); // Connection already
														// closed
		}
		UniJDBCCallableStatementImpl cst = new UniJDBCCallableStatementImpl(this, stmt);
		addToStmtList(cst);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_pepareCall(String):leave");
		}
		return cst;
	}

	public CallableStatement prepareCall(String stmt) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareCall(String):enter");
		}
		UniJDBCCallableStatement cst = _prepareCall(stmt);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareCall(String):leave");
		}
		return cst;
	}

	public CallableStatement prepareCall(String stmt, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareCall(String,int,int):enter");
		}
		// Checked before the statement is created, as in createStatement(int,int).
		checkTypeAndConcurrency(resultSetType, resultSetConcurrency);
		UniJDBCCallableStatement cst = _prepareCall(stmt);
		cst.setRSType(resultSetType);
		cst.setRSConcurrency(resultSetConcurrency);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareCall(String,int,int):leave");
		}
		return cst;
	}

	/**
	 * Same pattern as _createStatement: the open check comes first, then the prepared statement is
	 * registered in mStmtList.
	 */
	private synchronized UniJDBCPreparedStatement _prepareStatement(String stmt) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_pepareStatement(String):enter");
		}
		if (mIsOpen == false) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NOT_CONNECTED); // Connection already
														// closed
		}
		UniJDBCPreparedStatementImpl pst = new UniJDBCPreparedStatementImpl(this, stmt);
		addToStmtList(pst);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#_pepareStatement(String):leave");
		}
		return pst;
	}

	public synchronized PreparedStatement prepareStatement(String stmt) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareStatement(String):enter");
		}
		UniJDBCPreparedStatement pst = _prepareStatement(stmt);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareStatement(String):leave");
		}
		return pst;
	}

	public synchronized PreparedStatement prepareStatement(String stmt, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareStatement(String,int,int):enter");
		}
		// Checked before the statement is created, as in createStatement(int,int).
		checkTypeAndConcurrency(resultSetType, resultSetConcurrency);

		UniJDBCPreparedStatement pst = _prepareStatement(stmt);
		pst.setRSType(resultSetType);
		pst.setRSConcurrency(resultSetConcurrency);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#pepareStatement(String,int,int):leave");
		}
		return pst;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#setAutoCommit():enter");
		}
		mProtocol.setAutoCommit(autoCommit);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#setAutoCommit():leave");
		}
	}

	public void setCatalog(String catalog) throws SQLException {
		// Not supported, do nothing
	}

	public void setReadOnly(boolean ro) throws SQLException {
		// The flag is only stored locally; the shown code does not pass it to the protocol.
		mReadOnly = ro;
	}

	private void checkTypeAndConcurrency(int resultSetType, int resultSetConcurrency) throws SQLException {
		// Only TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE pass, e.g. TYPE_SCROLL_SENSITIVE is
		// rejected; the requested value is placed in the error message.
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED_RS_TYPE, new Object[] { new Integer(resultSetType) });
		}
		// Only CONCUR_READ_ONLY passes; e.g. CONCUR_UPDATABLE raises SS_UNSUPPORTED_RS_CONC.
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_UNSUPPORTED_RS_CONC, new Object[] { new Integer(resultSetConcurrency) });
		}
	}

	public void rollback() throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#rollback():enter");
		}
		// A closed connection gets the driver's SS_INVALID_TX_ROLLBACK error instead of a protocol
		// call.
		if (!mIsOpen)
			throw mMsgFactory.createException(UniJDBCErrorTokens.SS_INVALID_TX_ROLLBACK);
		mProtocol.executeRollback();
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#rollback():leave");
		}
	}

	public void setTransactionIsolation(int level) throws SQLException {
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#setTransactionIsolation():enter");
		}
		// The level is passed to the protocol as given; this method does not check it.
		mProtocol.setIsoLevel(level);
		if (mTrace.mLevel >= UniJDBCTrace.LEVEL_METHOD) {
			mTrace.writeTrace("UniJDBCConnectionImpl#setTransactionIsolation():leave");
		}
	}

	public void setTypeMap(Map map) throws SQLException {
		_typeMap = map;
	}

	/**
	 * Set the versions of the server product and of the client and server
	 * middleware
	 * 
	 * @param serverProductVersion
	 * @param clientMiddlewareVersion
	 * @param serverMiddlewareVersion
	 */
	public void setVersions(int serverProductVersion, int clientMiddlewareVersion, int serverMiddlewareVersion) {
		// Only the server product version has a getter in this class.
		_serverProductVersion = serverProductVersion;
		_clientMiddlewareVersion = clientMiddlewareVersion;
		_serverMiddlewareVersion = serverMiddlewareVersion;
	}

	/**
	 * Get version of the server product
	 * 
	 * @return the server product version
	 */
	public int getServerProductVersion() {
		return _serverProductVersion;
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throwNotSupported();
		return null;
	}

	public Blob createBlob() throws SQLException {
		throwNotSupported();
		return null;
	}

	public Clob createClob() throws SQLException {
		throwNotSupported();
		return null;
	}

	public NClob createNClob() throws SQLException {
		throwNotSupported();
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		throwNotSupported();
		return null;
	}
	

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		// Any holdability variant is rejected, even when the type and concurrency would pass
		// checkTypeAndConcurrency.
		throwNotSupported();
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		throwNotSupported();
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		throwNotSupported();
		return null;
	}

	public int getHoldability() throws SQLException {
		throwNotSupported();
		return 0;
	}

	public boolean isValid(int timeout) throws SQLException {
		checkClosed();
		
		// Negative timeouts are rejected; zero passes, and JDBC's setQueryTimeout treats zero as
		// no limit.
		if(timeout < 0){
			throw new SQLException("Invalid timeout ({0}<0).");
		}
		
		boolean bValid = false;
		Statement s = null;
		try{
			if(!isClosed()){
				s = createStatement();
				s.setQueryTimeout(timeout);
				ResultSet rs;
				// Probes the session with a row count whose table depends on isUniverse(); only
				// success matters, and the result set is closed unread.
				if(this.isUniverse()){
					rs = s.executeQuery("SELECT COUNT(*) FROM VOC;");
				} else {
					rs = s.executeQuery("SELECT COUNT(*) FROM privilege;");
				}
				rs.close();
				bValid = true;
			}
		}catch(SQLException e){
			// Any SQLException from creating, running or timing out the probe means the connection
			// is reported invalid.
			bValid = false;
			mTrace.writeTrace("UniJDBCConnectionImpl#isValid():Validating connection.");
		} finally {
			// The probe statement is always closed, and close errors are ignored so they cannot
			// change the result.
			if(s != null){
				try{
					s.close();
				}catch(Exception e){
					// ignore
				}
			}
		}
		return bValid;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		throwNotSupported();
		return null;
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throwNotSupported();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throwNotSupported();
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// The interface allows only SQLClientInfoException here, so the generic "Not supported."
		// exception is replaced.
		try{
			throwNotSupported();

		}catch(Exception e){
			throw new SQLClientInfoException();
		}
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
		try{
			throwNotSupported();
			
		}catch(Exception e){
			throw new SQLClientInfoException();
		}
	}

	public void setHoldability(int holdability) throws SQLException {
		throwNotSupported();
	}

	public Savepoint setSavepoint() throws SQLException {
		throwNotSupported();
		return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throwNotSupported();
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True when iface is this class or one of its superclasses or interfaces, e.g.
		// Connection.class.
		return iface.isAssignableFrom(getClass());
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this connection cast to iface; any other type gets an SQLException naming the
		// class.
		if(iface.isAssignableFrom(getClass())){
			return (T)this;
		}
		throw new SQLException("Cannot unwrap to " + iface.getName());
	}

	/**
	 * The schema is ignored, and getSchema always returns null.
	 */
	public void setSchema(String schema) throws SQLException {
		// Not supported, do nothing
	}

	public String getSchema() throws SQLException {
		// Not supported, return null;
		return null;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		throwNotSupported();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		throwNotSupported();
	}

	public int getNetworkTimeout() throws SQLException {
		throwNotSupported();
		return 0;
	}
}
