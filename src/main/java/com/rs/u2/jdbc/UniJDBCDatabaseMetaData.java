/*
 * Answers JDBC metadata questions for one connection. Fixed capabilities come back as constants,
 * and product, driver and user facts are read from the connection or the driver. Each catalog
 * method first builds an empty client result set whose columns the resource bundle names for that
 * method, then fills it row by row with addRow. The rows come either from the static type and
 * table-type arrays or from a parameterized query on the server's catalog tables run through
 * queryCatalog, with each row copied, filtered or completed on the client. Unsupported calls throw
 * the message factory's not-supported exception, and the object keeps no state beyond the
 * connection and its message factory.
 */
package com.rs.u2.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of the DatabaseMetaData interface. The facts come from the
 * connection and the driver; the catalog result sets are built on the client
 * from the server's catalog tables UV_TABLES and UV_COLUMNS, or from the
 * driver's own type table.
 */
public class UniJDBCDatabaseMetaData implements DatabaseMetaData {
    /**
     * Fully qualified name under which ResourceBundle.getBundle looks for the column bundle; it
     * equals this class's own name, so the bundle is found under the same package path on the
     * class path.
     */
    private static final String COLUMNS_PROPERTY = "com.rs.u2.jdbc.UniJDBCDatabaseMetaData";
    /**
     * Loaded once when the class initializes; if no bundle is found, getBundle throws
     * MissingResourceException and class initialization fails. createResultSet looks keys up by
     * catalog method name, such as getTables, and splits each value on commas into column tokens.
     */
    private static ResourceBundle mColumnResource = ResourceBundle.getBundle(COLUMNS_PROPERTY);

    /* the driver's type table: name, JDBC type, precision, literal prefix and suffix, create params, case sensitive, unsigned, minimum and maximum scale */
    private static final Object[][] TYPE_TABLE = {
        { "CHAR", new Integer(Types.CHAR), new Integer(255), "'", "'", "length", new Integer(1), new Integer(0), new Integer(0), new Integer(0) },
        { "NUMERIC", new Integer(Types.NUMERIC), new Integer(15), null, null, "precision,scale", new Integer(0), new Integer(0), new Integer(0), new Integer(15) },
        { "DECIMAL", new Integer(Types.DECIMAL), new Integer(15), null, null, "precision,scale", new Integer(0), new Integer(0), new Integer(0), new Integer(15) },
        { "INTEGER", new Integer(Types.INTEGER), new Integer(10), null, null, null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "SMALLINT", new Integer(Types.SMALLINT), new Integer(5), null, null, null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "FLOAT", new Integer(Types.FLOAT), new Integer(15), null, null, null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "REAL", new Integer(Types.REAL), new Integer(7), null, null, null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "DOUBLE", new Integer(Types.DOUBLE), new Integer(15), null, null, null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "VARCHAR", new Integer(Types.VARCHAR), new Integer(255), "'", "'", "max length", new Integer(1), new Integer(0), new Integer(0), new Integer(0) },
        { "DATE", new Integer(Types.DATE), new Integer(10), "'", "'", null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) },
        { "TIME", new Integer(Types.TIME), new Integer(8), "'", "'", null, new Integer(0), new Integer(0), new Integer(0), new Integer(0) } };

    /**
     * Fixed rows that getTableTypes reports, in this order; getTables does not consult this array
     * but compares its filter with the TABLE_TYPE each server row carries.
     */
    private static final String[] TABLE_TYPES = { "TABLE", "VIEW" };

    /**
     * Connection the metadata describes; catalog queries are prepared on it, it answers the
     * product and user questions, and every row value created by addRow is bound to it.
     */
    private UniJDBCConnectionImpl mConnection;
    /**
     * Taken from the connection once in the constructor so notSupport can build its exception
     * without going back to the connection.
     */
    private UniJDBCMsgFactory mMsgFactory;

    /**
     * The connection must be non-null, since getMsgFactory is called on it at once.
     */
    public UniJDBCDatabaseMetaData(UniJDBCConnectionImpl connection) {
        mConnection = connection;
        mMsgFactory = connection.getMsgFactory();
    }

    private void notSupport() throws SQLException {
        // Always throws, so the return statement that follows each call to this method is never
        // reached and exists only to satisfy the compiler.
        throw mMsgFactory.createException(UniJDBCErrorTokens.SS_METHOD_NOT_SUPPORTED);
    }

    /*
     * Creates an empty client result set with the columns the resource
     * bundle lists for the given catalog method.
     */
    private UniJDBCClientResultSet createResultSet(String method) throws SQLException {
        // Column descriptions are added in bundle order, and that order fixes the column positions
        // addRow later fills by index.
        Vector columns = new Vector();
        // A method name with no key in the bundle makes getString throw MissingResourceException;
        // a value with no tokens yields a result set with no columns.
        StringTokenizer st = new StringTokenizer(mColumnResource.getString(method), ",");
        while (st.hasMoreTokens())
            columns.addElement(new UniJDBCColumnDesc(mColumnResource, st.nextToken()));
        // The returned result set holds no rows yet; each catalog method adds its rows with addRow
        // before handing it to the caller.
        return new UniJDBCClientResultSet(mConnection, new UniJDBCResultSetMetaDataImpl(mConnection, columns));
    }

    /**
     * Fills one new row by position. The loop runs over the array createRow returns, so values
     * must hold at least that many entries, and extra entries are ignored. An Integer becomes an
     * integer value; anything else, null included, is cast to String and stored as a varchar, so a
     * null entry gives a varchar holding null.
     */
    private void addRow(UniJDBCClientResultSet rs, Object[] values) {
        UniJDBCObject[] row = rs.createRow();
        for (int i = 0; i < row.length; i++) {
            if (values[i] instanceof Integer)
                row[i] = new UniJDBCINTEGER(mConnection, ((Integer) values[i]).intValue());
            else
                row[i] = new UniJDBCVARCHAR(mConnection, (String) values[i]);
        }
    }

    /*
     * Runs a query of the server's catalog through an internal statement,
     * the patterns bound to its parameters.
     */
    private ResultSet queryCatalog(String sql, String[] patterns) throws SQLException {
        // The catalog query is prepared on the same connection the metadata describes and marked
        // internal before any parameter is bound.
        PreparedStatement ps = mConnection.prepareStatement(sql);
        ((UniJDBCStatement) ps).markInternalStatement(true);
        // Binds the patterns in order to placeholders 1 to n, so the array must match the
        // placeholders of sql one for one. A null pattern becomes %, which under LIKE matches any
        // value; for example getTables(null, null, null, null) binds % and % and lists every
        // table.
        for (int i = 0; i < patterns.length; i++)
            ps.setString(i + 1, patterns[i] == null ? "%" : patterns[i]);
        // The caller copies the rows out of this result set and then closes it.
        return ps.executeQuery();
    }

    /**
     * getInt returns 0 for SQL NULL, so wasNull is checked right after the read to return null for
     * NULL and the boxed value otherwise, keeping a missing scale or position apart from a real
     * zero.
     */
    private Integer getInteger(ResultSet rs, int column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : new Integer(value);
    }

    /* the type table's row for a type name; a name it does not know is held as VARCHAR */
    private Object[] findType(String typeName) {
        // Linear scan by exact, case-sensitive name: INTEGER returns the row with precision 10,
        // while integer, or a name not in the table, falls through to the VARCHAR row.
        for (int i = 0; i < TYPE_TABLE.length; i++) {
            if (TYPE_TABLE[i][0].equals(typeName))
                return TYPE_TABLE[i];
        }
        // The recursion ends after one step because VARCHAR is in the table; a null type name also
        // lands here, since equals(null) is false for every entry.
        return findType("VARCHAR");
    }

    /* ************************************************************************/
    /* catalog result sets                                                     */
    /* ************************************************************************/

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        // Schema and name filtering happens on the server through LIKE, the catalog argument is
        // ignored, and the types filter is applied on the client to each returned row.
        UniJDBCClientResultSet result = createResultSet("getTables");
        ResultSet rs = queryCatalog("SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE FROM UV_TABLES"
                + " WHERE TABLE_SCHEMA LIKE ? AND TABLE_NAME LIKE ? ORDER BY TABLE_TYPE, TABLE_SCHEMA, TABLE_NAME",
                new String[] { schemaPattern, tableNamePattern });
        while (rs.next()) {
            String type = rs.getString(3);
            // A null types array keeps every row, while an empty array keeps none because wanted
            // starts false and the loop never runs. Matching ignores case, so {"view"} keeps rows
            // whose type is VIEW.
            boolean wanted = (types == null);
            for (int i = 0; types != null && i < types.length; i++)
                wanted |= types[i].equalsIgnoreCase(type);
            // Ten values in the standard getTables order: a null catalog, then schema, name and
            // type from the catalog, then null remarks and nulls for the type and self-referencing
            // columns.
            if (wanted)
                addRow(result, new Object[] { null, rs.getString(1), rs.getString(2), type, null, null, null, null,
                        null, null });
        }
        // The kept rows already live in result, so the server-side result set is closed before
        // returning.
        rs.close();
        return result;
    }

    /**
     * Joins each catalog column with the driver's type table: the server's DATA_TYPE name picks a
     * TYPE_TABLE row that supplies the JDBC type, the type name and the radix, while size, scale,
     * nullability, default and position come from the catalog columns.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        UniJDBCClientResultSet result = createResultSet("getColumns");
        ResultSet rs = queryCatalog("SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_SIZE,"
                + " DECIMAL_DIGITS, NULLABLE, COLUMN_DEFAULT, ORDINAL_POSITION FROM UV_COLUMNS"
                + " WHERE TABLE_SCHEMA LIKE ? AND TABLE_NAME LIKE ? AND COLUMN_NAME LIKE ?"
                + " ORDER BY TABLE_SCHEMA, TABLE_NAME, ORDINAL_POSITION",
                new String[] { schemaPattern, tableNamePattern, columnNamePattern });
        while (rs.next()) {
            // A type name the table does not know is reported as VARCHAR, with VARCHAR's JDBC
            // type, quote prefix and text treatment.
            Object[] type = findType(rs.getString(4));
            boolean isDateTime = ((Integer) type[1]).intValue() == Types.DATE
                    || ((Integer) type[1]).intValue() == Types.TIME;
            // DATE and TIME take their width from the type table, 10 and 8, instead of the
            // catalog's COLUMN_SIZE; every other type keeps the catalog size, or null when that
            // column is NULL.
            Integer size = isDateTime ? (Integer) type[2] : getInteger(rs, 5);
            int nullable = rs.getInt(7);
            // Only types with a literal prefix that are not date or time count as text, which in
            // the table means CHAR and VARCHAR; for them the size is repeated as the octet length.
            boolean isText = type[3] != null && !isDateTime;
            // Eighteen values in the standard getColumns order. NUM_PREC_RADIX is 10 for types
            // without a quote prefix and null for quoted ones, and SQL_DATA_TYPE repeats the JDBC
            // type. IS_NULLABLE is NO only when NULLABLE equals columnNoNulls, so nullable and
            // unknown both give YES. For example a VARCHAR of size 40 gives radix null and octet
            // length 40.
            addRow(result, new Object[] { null, rs.getString(1), rs.getString(2), rs.getString(3), type[1], type[0],
                    size, null, getInteger(rs, 6), type[3] != null ? null : new Integer(10), new Integer(nullable), null,
                    rs.getString(8), type[1], null, isText ? size : null, getInteger(rs, 9),
                    nullable == columnNoNulls ? "NO" : "YES" });
        }
        // All rows have been copied into result, so the catalog cursor is closed here.
        rs.close();
        return result;
    }

    /**
     * Key columns are those with a non-null KEY_SEQ, ordered by column name. The bound values
     * follow the placeholders: with schema S they are {table, S}, matching TABLE_NAME = ? before
     * TABLE_SCHEMA = ?; with a null schema only {table} is bound and the schema condition is left
     * out of the SQL.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        UniJDBCClientResultSet result = createResultSet("getPrimaryKeys");
        // schema and table are names, not patterns; a null schema does not narrow the search
        ResultSet rs = queryCatalog("SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, KEY_SEQ FROM UV_COLUMNS"
                + " WHERE TABLE_NAME = ?" + (schema == null ? "" : " AND TABLE_SCHEMA = ?")
                + " AND KEY_SEQ IS NOT NULL ORDER BY COLUMN_NAME",
                schema == null ? new String[] { table } : new String[] { table, schema });
        // Six values per key column: a null catalog, schema, table, column, the key sequence kept
        // null when the catalog has none, and a null key name.
        while (rs.next())
            addRow(result, new Object[] { null, rs.getString(1), rs.getString(2), rs.getString(3),
                    getInteger(rs, 4), null });
        rs.close();
        return result;
    }

    /**
     * Passes a null catalog and a null pattern; queryCatalog turns the pattern into %, so every
     * schema is listed.
     */
    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        UniJDBCClientResultSet result = createResultSet("getSchemas");
        // DISTINCT gives each schema once however many tables it holds, so only schemas with at
        // least one row in UV_TABLES can appear.
        ResultSet rs = queryCatalog("SELECT DISTINCT TABLE_SCHEMA FROM UV_TABLES WHERE TABLE_SCHEMA LIKE ?"
                + " ORDER BY TABLE_SCHEMA", new String[] { schemaPattern });
        // Two values per row: the schema name and a null catalog.
        while (rs.next())
            addRow(result, new Object[] { rs.getString(1), null });
        rs.close();
        return result;
    }

    /**
     * The empty result still carries the bundle's columns, so a caller can read its metadata and
     * iterate it without special cases.
     */
    public ResultSet getCatalogs() throws SQLException {
        // catalogs are not supported: no rows
        return createResultSet("getCatalogs");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        // the server's catalog has no table of subroutines: no rows
        return createResultSet("getProcedures");
    }

    public ResultSet getTableTypes() throws SQLException {
        UniJDBCClientResultSet result = createResultSet("getTableTypes");
        // One row per TABLE_TYPES entry, in array order, each holding only the type name.
        for (int i = 0; i < TABLE_TYPES.length; i++)
            addRow(result, new Object[] { TABLE_TYPES[i] });
        return result;
    }

    /**
     * One row per TYPE_TABLE entry, in table order, in the standard eighteen-column getTypeInfo
     * layout.
     */
    public ResultSet getTypeInfo() throws SQLException {
        UniJDBCClientResultSet result = createResultSet("getTypeInfo");
        for (int i = 0; i < TYPE_TABLE.length; i++) {
            Object[] t = TYPE_TABLE[i];
            // Every type is reported nullable and searchable, with fixed precision scale and auto
            // increment both 0; the local type name repeats the name, SQL_DATA_TYPE repeats the
            // JDBC type, and the radix follows the same prefix rule as getColumns. For example
            // NUMERIC gives precision 15, create params precision,scale, a scale range of 0 to 15
            // and radix 10.
            addRow(result, new Object[] { t[0], t[1], t[2], t[3], t[4], t[5], new Integer(typeNullable), t[6],
                    new Integer(typeSearchable), t[7], new Integer(0), new Integer(0), t[0], t[8], t[9], t[1],
                    null, t[3] != null ? null : new Integer(10) });
        }
        return result;
    }

    /**
     * This method and every catalog method from here through getVersionColumns throw through
     * notSupport rather than returning an empty result.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        notSupport();
        return null;
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        notSupport();
        return null;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        // Row ids are reported as unsupported by returning a constant, without an exception.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    /* ************************************************************************/
    /* product, driver and connection facts                                    */
    /* ************************************************************************/

    public Connection getConnection() throws SQLException {
        // Returns the connection passed to the constructor, the same object used for the catalog
        // queries.
        return mConnection;
    }

    public String getDatabaseProductName() throws SQLException {
        // The name depends only on the connection's isUniverse flag, so it is always one of two
        // fixed strings.
        return mConnection.isUniverse() ? "UniVerse" : "UniData";
    }

    public String getDatabaseProductVersion() throws SQLException {
        // The server's integer product version as decimal text, with no major and minor split.
        return Integer.toString(mConnection.getServerProductVersion());
    }

    public int getDatabaseMajorVersion() throws SQLException {
        notSupport();
        return 0;
    }

    public int getDatabaseMinorVersion() throws SQLException {
        notSupport();
        return 0;
    }

    public String getDriverName() throws SQLException {
        return "U2 JDBC Driver";
    }

    public String getDriverVersion() throws SQLException {
        // getMajorMinorVersion packs both parts as major times 100 plus minor, and integer
        // division and remainder split them again; 402 gives 4.2, and the minor part is not
        // zero-padded, so 405 prints as 4.5.
        return UniJDBCDriver.getMajorMinorVersion() / 100 + "." + UniJDBCDriver.getMajorMinorVersion() % 100;
    }

    public int getDriverMajorVersion() {
        // Same packing as getDriverVersion: the hundreds and above give the major part.
        return UniJDBCDriver.getMajorMinorVersion() / 100;
    }

    public int getDriverMinorVersion() {
        // The last two decimal digits of the packed value give the minor part.
        return UniJDBCDriver.getMajorMinorVersion() % 100;
    }

    public int getJDBCMajorVersion() throws SQLException {
        // Together with getJDBCMinorVersion this reports JDBC 4.0 as a fixed pair, independent of
        // the connection.
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }

    public String getURL() throws SQLException {
        return mConnection.getURL();
    }

    public String getUserName() throws SQLException {
        return mConnection.getUserName();
    }

    public boolean isReadOnly() throws SQLException {
        return mConnection.isReadOnly();
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        // The default depends on the same product flag as getDatabaseProductName: TRANSACTION_NONE
        // when isUniverse is true, READ_COMMITTED otherwise.
        return mConnection.isUniverse() ? Connection.TRANSACTION_NONE : Connection.TRANSACTION_READ_COMMITTED;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Accepts each of the five level constants Connection defines; any other int, such as -1,
        // gives false.
        return level == Connection.TRANSACTION_NONE || level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ
                || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        // With supportsDataManipulationTransactionsOnly below, transactions may hold data changes
        // but not data definition statements.
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return true;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        // Only forward-only and scroll-insensitive types are accepted, so TYPE_SCROLL_SENSITIVE
        // gives false.
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // Read-only is the only concurrency accepted, and only with a type supportsResultSetType
        // accepts; forward-only with CONCUR_UPDATABLE gives false.
        return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // No holdability is accepted, and getResultSetHoldability throws rather than naming a
        // default.
        return false;
    }

    public int getResultSetHoldability() throws SQLException {
        notSupport();
        return 0;
    }

    /**
     * These visibility and detection answers, through insertsAreDetected, are false whatever
     * result set type is passed.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return false;
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    public boolean allProceduresAreCallable() throws SQLException {
        return true;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return false;
    }

    public boolean supportsOuterJoins() throws SQLException {
        // Outer join support follows the connection's ANSI join setting, limited outer joins
        // report the same flag, and full outer joins are always reported false.
        return mConnection.isANSIJoin();
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return mConnection.isANSIJoin();
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    public String getSearchStringEscape() throws SQLException {
        // A single backslash: callers put it before % or _ in a catalog pattern to match that
        // character literally, and the catalog methods pass such patterns unchanged to LIKE.
        return "\\";
    }

    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    public String getExtraNameCharacters() throws SQLException {
        // Characters beyond letters, digits and underscore that may appear in unquoted identifier
        // names.
        return ".%$";
    }

    public String getCatalogSeparator() throws SQLException {
        // Empty separator and term, in line with the empty getCatalogs result and the false
        // catalog answers below.
        return "";
    }

    public String getCatalogTerm() throws SQLException {
        return "";
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "subroutine";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return false;
    }

    public String getSQLKeywords() throws SQLException {
        return "";
    }

    public String getNumericFunctions() throws SQLException {
        return "";
    }

    public String getStringFunctions() throws SQLException {
        return "";
    }

    public String getSystemFunctions() throws SQLException {
        return "";
    }

    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    public int getSQLStateType() throws SQLException {
        // SQLSTATE codes in exceptions are declared to follow the SQL:1999 convention.
        return sqlStateSQL99;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        // NULLs sort low, first in ascending and last in descending order, which is why the
        // at-start and at-end answers are false.
        return true;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        // Identifiers keep their case whether quoted or not, so the upper-case and lower-case
        // storage answers are false.
        return true;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        // Entry-level SQL-92 and the minimum and core ODBC grammars are claimed; the intermediate,
        // full and extended levels are not.
        return true;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        // Cursors close at commit and rollback while statements stay open, so a statement can be
        // executed again afterwards.
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        // Schema names are accepted in data manipulation and table definitions, not in index,
        // privilege or procedure statements.
        return true;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    /* a limit of 0 means no limit, or one not known */
    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True when the given interface is this class or one of its supertypes, such as
        // DatabaseMetaData.class or Object.class.
        return iface.isAssignableFrom(getClass());
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Uses the same test as isWrapperFor and returns this object itself; the cast cannot fail
        // because the test has just passed, and any other interface raises an SQLException naming
        // it.
        if (iface.isAssignableFrom(getClass()))
            return (T) this;
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }
}
