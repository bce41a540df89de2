/*
 * Checks DatabaseMetaData against the stub server. One test covers product, driver and capability
 * facts for both server kinds; the other builds a table and a view and reads back tables, columns,
 * primary keys, type info and table types.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class DatabaseMetaDataTest {

    @Test
    void tellsTheFactsOfConnectionAndDriver() throws Exception {
        Connection uv = StubServer.connect("METADATA", false);
        Connection ud = StubServer.connect("METADATA", true);
        DatabaseMetaData md = uv.getMetaData();
        assertEquals("UniVerse", md.getDatabaseProductName());
        assertEquals("UniData", ud.getMetaData().getDatabaseProductName());
        assertEquals("1131", md.getDatabaseProductVersion());
        assertEquals("1.2", md.getDriverVersion());
        assertEquals(1, md.getDriverMajorVersion());
        assertEquals(StubServer.url("METADATA"), md.getURL());
        assertEquals(StubServer.USER, md.getUserName());
        assertSame(uv, md.getConnection());
        // The default isolation differs by server kind, though serializable is still reported as
        // supported.
        assertEquals(Connection.TRANSACTION_NONE, md.getDefaultTransactionIsolation());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, ud.getMetaData().getDefaultTransactionIsolation());
        assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
        assertTrue(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
        assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
        // Scroll-insensitive is supported, scroll-sensitive is not, and forward-only results
        // cannot be updatable.
        assertFalse(md.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
        // Imported keys are not offered and raise this code.
        assertEquals(951007, assertThrows(SQLException.class, () -> md.getImportedKeys(null, null, "X")).getErrorCode());
        uv.close();
        ud.close();
    }

    @Test
    void listsTablesColumnsKeysAndTypes() throws Exception {
        Connection c = StubServer.connect("METADATA", false);
        c.createStatement().executeUpdate("CREATE TABLE ORDERS (ID INTEGER NOT NULL PRIMARY KEY, "
                + "NOTE VARCHAR(40), AMT DECIMAL(9,2), DUE DATE)");
        c.createStatement().executeUpdate("CREATE VIEW BIG_ORDERS AS SELECT ID FROM ORDERS WHERE AMT > 100");
        DatabaseMetaData md = c.getMetaData();

        // Restricted to TABLE, the pattern matches ORDERS but not the view BIG_ORDERS, so exactly
        // one row comes back.
        ResultSet rs = md.getTables(null, null, "%ORDERS", new String[] { "TABLE" });
        assertTrue(rs.next());
        assertEquals("ORDERS", rs.getString("TABLE_NAME"));
        assertEquals("TABLE", rs.getString(4));
        assertEquals("PUBLIC", rs.getString("TABLE_SCHEM"));
        assertFalse(rs.next());
        // A null type array lets views through.
        rs = md.getTables(null, null, "BIG%", null);
        assertTrue(rs.next());
        assertEquals("VIEW", rs.getString("TABLE_TYPE"));

        // The pattern % returns every column in declared order, and ORDINAL_POSITION counts from
        // 1.
        rs = md.getColumns(null, null, "ORDERS", "%");
        String[] names = { "ID", "NOTE", "AMT", "DUE" };
        int[] types = { Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.DATE };
        // Only ID was declared NOT NULL.
        int[] nullable = { DatabaseMetaData.columnNoNulls, DatabaseMetaData.columnNullable,
                DatabaseMetaData.columnNullable, DatabaseMetaData.columnNullable };
        for (int i = 0; i < names.length; i++) {
            assertTrue(rs.next());
            assertEquals(names[i], rs.getString("COLUMN_NAME"));
            assertEquals(types[i], rs.getInt("DATA_TYPE"));
            assertEquals(nullable[i], rs.getInt("NULLABLE"));
            assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
        }
        assertFalse(rs.next());
        rs = md.getColumns(null, null, "ORDERS", "NOTE");
        assertTrue(rs.next());
        assertEquals(40, rs.getInt("COLUMN_SIZE"));
        assertEquals("YES", rs.getString("IS_NULLABLE"));
        // Column 6 of the getColumns result is TYPE_NAME, a VARCHAR.
        assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(6));
        rs = md.getColumns(null, null, "ORDERS", "DUE");
        // findColumn ignores case, so column_name resolves to column 4.
        assertEquals(4, rs.findColumn("column_name"));
        // An unknown label raises the invalid-column-name code.
        assertEquals(951055, assertThrows(SQLException.class, () -> md.getColumns(null, null, "ORDERS", "DUE")
                .findColumn("NOPE")).getErrorCode());
        assertTrue(rs.next());
        // For the DATE column the size is 10, and the radix is SQL NULL, not 0.
        assertEquals(10, rs.getInt("COLUMN_SIZE"));
        assertNull(rs.getObject("NUM_PREC_RADIX"));

        rs = md.getPrimaryKeys(null, null, "ORDERS");
        assertTrue(rs.next());
        assertEquals("ID", rs.getString("COLUMN_NAME"));
        assertEquals(1, rs.getInt("KEY_SEQ"));
        assertFalse(rs.next());
        assertTrue(md.getPrimaryKeys(null, "PUBLIC", "ORDERS").next());
        // The table argument here is matched exactly, so the underscore finds nothing.
        assertFalse(md.getPrimaryKeys(null, null, "ORDER_").next());

        rs = md.getTypeInfo();
        int count = 0;
        boolean hasDate = false;
        while (rs.next()) {
            count++;
            hasDate |= rs.getInt("DATA_TYPE") == Types.DATE && rs.getString("TYPE_NAME").equals("DATE");
        }
        // The type list has 11 rows, one of which must pair DATA_TYPE DATE with the name DATE.
        assertEquals(11, count);
        assertTrue(hasDate);
        ResultSet tableTypes = md.getTableTypes();
        assertTrue(tableTypes.next());
        assertEquals("TABLE", tableTypes.getString("TABLE_TYPE"));
        assertTrue(tableTypes.next());
        assertEquals("VIEW", tableTypes.getString(1));
        assertFalse(tableTypes.next());
        // Reading after the last row fails with its own code.
        assertEquals(951050, assertThrows(SQLException.class, () -> tableTypes.getString(1)).getErrorCode());
        c.close();
    }
}
