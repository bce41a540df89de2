/*
 * Reads output parameters of a callable statement, using the parameter markers held by the
 * prepared-statement parent. registerOutParameter maps the JDBC type to a local type through the
 * connection's object builder. It marks the marker as input/output, gives it a value object if it
 * had none, and records the registered type and scale. Each index-based getter goes through
 * getParamValue, which checks the marker and remembers the value it returns, so that wasNull can
 * report on the most recent read. getObject converts using the type and scale stored at
 * registration. Access by parameter name calls notSupport(), as do several index-based types.
 */
package com.rs.u2.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class UniJDBCCallableStatementImpl extends UniJDBCPreparedStatementImpl implements UniJDBCCallableStatement {
    /**
     * Holds the value returned by the latest getParamValue call and is what wasNull inspects. It
     * is cleared at the start of every lookup, so a getter that throws leaves it null rather than
     * pointing at an earlier parameter's value.
     */
    private UniJDBCObject mLastValue = null;

    /**
     * All marker storage (mParameters, getParaMarker) and the connection come from the
     * prepared-statement parent; this class adds no setup of its own.
     */
    public UniJDBCCallableStatementImpl(UniJDBCConnection connection, String sql) throws SQLException {
        super(connection, sql);
    }

    /**
     * The Uni-prefixed methods forward to the standard JDBC entry points of the same shape and add
     * no logic. The typeName variant below lands in registerOutParameter(int, int, String), which
     * calls notSupport(), so it never registers anything.
     */
    @Override
    public void UniRegisterOutParameter(int parameterIndex, int sqlType) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public void UniRegisterOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        registerOutParameter(parameterIndex, sqlType, typeName);
    }

    @Override
    public void UniRegisterOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Builds the full output-marker vector on each call just to test its size, so the cost grows
     * with the number of parameters. It is true as soon as one marker reports isOutput().
     */
    @Override
    public boolean hasOutParameter() {
        return getOutParameters().size() > 0;
    }

    /**
     * Returns the output markers themselves, not copies, in the same order as mParameters. Both
     * the null check and the bound are tested before each element is read, so a statement with no
     * markers yields an empty vector instead of failing.
     */
    @Override
    public Vector getOutParameters() {
        Vector out = new Vector();
        for (int i = 0; mParameters != null && i < mParameters.length; i++)
            if (mParameters[i].isOutput())
                out.addElement(mParameters[i]);
        return out;
    }

    /**
     * Both UniSetNull overloads forward to the parent's setNull overloads. Any checking of the
     * index or type happens there.
     */
    @Override
    public void UniSetNull(int parameterIndex, int sqlType) throws SQLException {
        setNull(parameterIndex, sqlType);
    }

    @Override
    public void UniSetNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        setNull(parameterIndex, sqlType, typeName);
    }

    /**
     * Shared entry for every index-based getter. It fails with SS_NOT_A_OUT_PARAM when the marker
     * is not an output, and with SS_OUT_PARAM_HAS_NO_VALUE when the marker holds no value object.
     * Only after both checks pass is mLastValue set, so wasNull always refers to a value that was
     * actually returned.
     */
    private UniJDBCObject getParamValue(int parameterIndex) throws SQLException {
        // Reset before any check so that a throw below cannot leave a stale value for wasNull.
        mLastValue = null;
        // The marker lookup is the parent's; its handling of an out-of-range index is not repeated
        // here.
        UniJDBCParaMarker marker = super.getParaMarker(parameterIndex);
        if (marker.isOutput() == false)
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NOT_A_OUT_PARAM);
        UniJDBCObject value = marker.getValue();
        if (value == null)
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_OUT_PARAM_HAS_NO_VALUE);
        mLastValue = value;
        return value;
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        registerOutParameter(parameterIndex, sqlType, -1);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        // Converts the JDBC type code to the builder's local type once and uses the result for
        // both the value object and the recorded type.
        UniJDBCObjectBuilder builder = super.mConnection.getObjectBuilder();
        int localType = builder.toLocalType(sqlType);
        UniJDBCParaMarker marker = super.getParaMarker(parameterIndex);
        // Sets the mode to input/output even if the parameter had been plain input, so a value set
        // earlier with a setter is sent to the call and the returned value is read back from the
        // same marker.
        marker.setParaType(UniJDBCTokens.SQL_PARAM_INPUT_OUTPUT);
        // A value object is created only when the marker has none. A value set before
        // registration, or left from an earlier registration, is kept, and its object type is
        // whatever created it; only the recorded type and scale change when registering again.
        if (marker.getValue() == null) {
            UniJDBCObject value = builder.createObject(localType);
            marker.setValue(value);
        }
        // The registered type and scale are read back only by getObject(int); the typed getters
        // ignore them and convert the value directly.
        marker.setRegSQLType(localType);
        marker.setRegScale(scale);
    }

    /**
     * Reflects only the last index-based getter. It throws SS_NO_LAST_VALUE when no getter has run
     * yet or when the last one failed in getParamValue, since both leave mLastValue null.
     */
    @Override
    public boolean wasNull() throws SQLException {
        if (mLastValue == null)
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NO_LAST_VALUE);
        else
            return mLastValue.isNull();
    }

    /**
     * The typed getters from here on share one pattern: getParamValue checks the marker and
     * records the value, then the matching UniJDBCObject conversion produces the result. Any
     * conversion failure comes from that object, after mLastValue has already been set.
     */
    @Override
    public String getString(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toString();
    }

    /**
     * The boolean result, like the other primitive results below, comes entirely from the value
     * object's conversion; wasNull is the way to tell a stored null from a false or zero result.
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toBoolean();
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toByte();
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toShort();
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toInt();
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toLong();
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toFloat();
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toDouble();
    }

    /**
     * The caller's scale goes straight to toDecimal(scale); the scale recorded at registration is
     * not used here.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toDecimal(scale);
    }

    /**
     * The byte array comes from the value object's toBytes; this method does not copy it again.
     */
    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toBytes();
    }

    /**
     * The three calendar-free date and time getters use the value object's default conversions;
     * the overloads further down pass the caller's Calendar to the same objects.
     */
    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toDate();
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toTime();
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toTimestamp();
    }

    /**
     * Unlike the typed getters, this one reads the marker a second time to get the registered
     * local type and scale, and lets the builder choose the Java class. For example, after
     * registerOutParameter(1, type) the scale handed over is -1.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        UniJDBCParaMarker marker = super.getParaMarker(parameterIndex);
        int sqlType = marker.getRegSQLType();
        int scale = marker.getRegScale();
        UniJDBCObjectBuilder builder = super.mConnection.getObjectBuilder();
        return builder.toJAVAObject(value, sqlType, scale);
    }

    /**
     * Uses the no-argument toDecimal, so the scale comes from the value object rather than from
     * the registered scale.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toDecimal();
    }

    /**
     * The type-map overload calls notSupport() and does not reach getParamValue, so it leaves
     * mLastValue unchanged.
     */
    @Override
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        this.notSupport();
        return null;
    }

    /**
     * The Ref, Blob, Clob and Array getters by index call notSupport() and touch neither the
     * markers nor mLastValue.
     */
    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    /**
     * The Calendar overloads follow the same path as the plain date and time getters, passing the
     * calendar to the value object's conversion.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar calendar) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toDate(calendar);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar calendar) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toTime(calendar);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws SQLException {
        UniJDBCObject value = getParamValue(parameterIndex);
        return value.toTimestamp(calendar);
    }

    /**
     * This overload calls notSupport(), so UniRegisterOutParameter(int, int, String) ends here as
     * well and no marker is changed.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        this.notSupport();
    }

    /**
     * The getters keyed by parameter name, from here to getURL(String), all call notSupport() and
     * then return a fixed default (null, 0 or false). None of them looks up a marker.
     */
    @Override
    public Array getArray(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        this.notSupport();
        return false;
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    /**
     * Character streams are handled the same way for index and name: notSupport() is called and
     * null is returned without reading the marker.
     */
    @Override
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Date getDate(String parameterName, Calendar calendar) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    /**
     * The national-character getters (stream, NClob, NString), by index and by name, call
     * notSupport() and return null.
     */
    @Override
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    /**
     * RowId, SQLXML and URL getters, by index and by name, call notSupport() and return null.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        this.notSupport();
        return 0;
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Time getTime(String parameterName, Calendar calendar) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public URL getURL(String parameterName) throws SQLException {
        this.notSupport();
        return null;
    }

    /**
     * Registration by name calls notSupport() in all three overloads; only the index-based
     * registerOutParameter(int, int) and (int, int, int) change a marker.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        this.notSupport();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        this.notSupport();
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        this.notSupport();
    }

    /**
     * Every setter keyed by parameter name, from here to setURL(String, URL), calls notSupport()
     * and stores nothing. Input values must be set by index through the parent's setters.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream stream) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream stream, int length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream stream, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream, int length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream stream, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBlob(String parameterName, Blob blob) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBlob(String parameterName, InputStream stream) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBlob(String parameterName, InputStream stream, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBoolean(String parameterName, boolean value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setByte(String parameterName, byte value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setBytes(String parameterName, byte[] value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setClob(String parameterName, Clob clob) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setDate(String parameterName, Date value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setDate(String parameterName, Date value, Calendar calendar) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setDouble(String parameterName, double value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setFloat(String parameterName, float value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setInt(String parameterName, int value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setLong(String parameterName, long value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNClob(String parameterName, NClob clob) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setObject(String parameterName, Object value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setObject(String parameterName, Object value, int targetSqlType) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setObject(String parameterName, Object value, int targetSqlType, int scale) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setRowId(String parameterName, RowId value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setShort(String parameterName, short value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setString(String parameterName, String value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setTime(String parameterName, Time value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setTime(String parameterName, Time value, Calendar calendar) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp value) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp value, Calendar calendar) throws SQLException {
        this.notSupport();
    }

    @Override
    public void setURL(String parameterName, URL value) throws SQLException {
        this.notSupport();
    }

    /**
     * Both typed getObject overloads call notSupport() and return null; only getObject(int)
     * converts a value.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        this.notSupport();
        return null;
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        this.notSupport();
        return null;
    }
}
