/*
 * Stand-in for one session of a UniVerse / UniData server, not the product: it answers the
 * driver's UniRPC functions (see the design notes) and runs the SQL on the account's
 * embedded H2 database.
 */
package u2stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import asjava.unirpc.UniRPCException;
import asjava.unirpc.UniRPCPacket;

class U2Session implements Runnable {
    private static final AtomicInteger SESSIONS = new AtomicInteger();
    private static final LocalDate DAY_ZERO = LocalDate.of(1967, 12, 31);
    private static final byte NULL_MARK = (byte) 0x80;
    private static final byte[] MARKS = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC, (byte) 0xFB, NULL_MARK };

    private final U2ServerStub stub;
    private final Socket socket;
    private boolean unidata;
    private Connection db;
    private int sessionNo;
    private Charset wire = Charset.forName("ISO-8859-1");
    private int euroCode = -1;
    private boolean emptyNull;
    private int isolation;
    private String lastError = "";
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
    private int nextCursor = 1;

    /** a statement of the session with its parameters and open result */
    private static class Cursor {
        int kind;
        PreparedStatement statement;
        ResultSet result;
        boolean pending;
        int[] types = new int[0];
        int[] directions = new int[0];
        byte[][] values = new byte[0][];
        String routine;
        int[] argumentOf;
        Object[] outValues;
        String error = "";
    }

    U2Session(U2ServerStub stub, Socket socket) {
        this.stub = stub;
        this.socket = socket;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            UniRPCPacket request = new UniRPCPacket();
            UniRPCPacket reply = new UniRPCPacket();
            request.receive(in);
            String service = new String(request.readBytes(0), "UTF-8");
            if (!service.equals("uvserver") && !service.equals("udserver")) {
                reply.write(0, 1);
                reply.write(1, ("unknown service " + service).getBytes("UTF-8"));
                reply.send(out);
                return;
            }
            unidata = service.equals("udserver");
            reply.write(0, 0);
            // A fixed version is reported for each service, where a real server reports its own
            // release.
            reply.write(1, (unidata ? "8.2.1" : "11.3.1").getBytes("UTF-8"));
            reply.send(out);
            while (true) {
                request.receive(in);
                reply.clear();
                boolean more = answer(request, reply);
                reply.send(out);
                if (!more)
                    return;
            }
        } catch (IOException e) {
            // the client went away
        } catch (UniRPCException e) {
            // a packet not of this protocol
        } finally {
            close();
        }
    }

    private void close() {
        try {
            socket.close();
            if (db != null)
                db.close();
        } catch (Exception e) {
            // nothing more to do
        }
    }

    /** answers one request; false once the session has ended */
    private boolean answer(UniRPCPacket request, UniRPCPacket reply) throws UniRPCException, IOException {
        int count = request.getArgumentCount();
        if (count == 0)
            return true; // a probe of isServerAlive
        int function = request.readInteger(count - 2);
        if (function != 12 && function != 8 && db == null) {
            reply.write(0, 1);
            reply.write(1, 0);
            return true;
        }
        switch (function) {
        case 12:
            return logon(request, reply);
        case 11:
            ok(reply);
            // the session number raised by 20000 logs off but keeps the connection for the next logon
            if (request.readInteger(0) != sessionNo + 20000)
                return false;
            try {
                db.close();
            } catch (SQLException e) {
                // nothing more to do
            }
            db = null;
            cursors.clear();
            return true;
        case 18:
            connectOption(request, reply);
            break;
        case 19:
            ok(reply);
            int wanted = request.readInteger(0);
            reply.write(2, new byte[] { MARKS[1018 - wanted] });
            reply.write(3, 1);
            break;
        case 8:
            errorMessage(request, reply);
            break;
        case 13:
            ok(reply);
            cursors.put(nextCursor, new Cursor());
            reply.write(2, nextCursor++);
            break;
        case 0:
            associate(cursor(request), text(request.readBytes(1)), reply);
            break;
        case 16:
            describe(cursor(request), reply);
            break;
        case 6:
            define(cursor(request), request, reply);
            break;
        case 1:
            bind(cursor(request), request, reply);
            break;
        case 9:
            exec(cursor(request), reply);
            break;
        case 10:
            fetch(cursor(request), request.readInteger(1), reply);
            break;
        case 17:
            outParams(cursor(request), reply);
            break;
        case 2:
            cancel(cursor(request));
            ok(reply);
            break;
        case 3:
            cancel(cursor(request));
            cursors.remove(request.readInteger(0));
            ok(reply);
            break;
        case 15:
            transaction(reply, request.readInteger(1), 0);
            break;
        case 4:
            transaction(reply, isolation, 1);
            break;
        case 14:
            transaction(reply, isolation, 2);
            break;
        default:
            reply.write(0, 1);
            reply.write(1, 0);
        }
        return true;
    }

    private void ok(UniRPCPacket reply) {
        reply.write(0, 0);
        reply.write(1, 0);
    }

    private Cursor cursor(UniRPCPacket request) throws UniRPCException {
        Cursor cursor = cursors.get(request.readInteger(0));
        if (cursor == null)
            throw new UniRPCException("no cursor " + request.readInteger(0));
        return cursor;
    }

    /* a server code is the SQLSTATE read as a number in base 36 */
    private static int code(String sqlState) {
        if (sqlState == null || sqlState.length() != 5)
            sqlState = "HY000";
        return Integer.parseInt(sqlState, 36);
    }

    private void fail(UniRPCPacket reply, Cursor cursor, String sqlState, String message) {
        lastError = message;
        if (cursor != null)
            cursor.error = message;
        reply.clear();
        reply.write(0, 0);
        reply.write(1, code(sqlState));
    }

    private void fail(UniRPCPacket reply, Cursor cursor, SQLException e) {
        fail(reply, cursor, e.getSQLState(), e.getMessage());
    }

    private boolean logon(UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        String name = new String(request.readBytes(0), wire);
        byte[] secret = request.readBytes(1).clone();
        for (int i = 0; i < secret.length; i++)
            secret[i] ^= 0xFF;
        String account = new String(request.readBytes(2), wire);
        // A request with the pooling flag set is refused every time here, whereas a server that
        // holds the pooling licence accepts it.
        if (request.getArgumentCount() == 14 && request.readInteger(13) == 1) {
            fail(reply, null, "08004", "Connection pooling licence not available on this server.");
            return true;
        }
        // Only the one user name and password held by the stub are accepted, not the host's user
        // accounts that a real server checks. The account name is never checked to exist.
        if (!name.equals(stub.user) || !new String(secret, wire).equals(stub.password)) {
            fail(reply, null, "28000", "Invalid user name or password.");
            return true;
        }
        try {
            String dbName = account.replaceAll("[^A-Za-z0-9_]", "_");
            // Each account is an in-memory H2 database named after the account, with characters
            // other than letters, digits and '_' replaced by '_'. DB_CLOSE_DELAY=-1 keeps it until
            // the JVM exits. Any account name therefore opens or creates a database, and its data
            // is lost when the process ends, unlike a server's account files on disk.
            db = DriverManager.getConnection("jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1", "sa", "");
            Statement s = db.createStatement();
            // The catalog is reduced to two views over H2's INFORMATION_SCHEMA, which rename H2
            // types to the ones the driver builds. Only tables and columns can be looked up there,
            // not the other catalog tables a real server keeps.
            s.execute("CREATE SCHEMA IF NOT EXISTS UV_CATALOG");
            s.execute("CREATE VIEW IF NOT EXISTS UV_CATALOG.UV_TABLES AS SELECT TABLE_SCHEMA, TABLE_NAME,"
                    + " CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END AS TABLE_TYPE"
                    + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'UV_CATALOG')");
            s.execute("CREATE VIEW IF NOT EXISTS UV_CATALOG.UV_COLUMNS AS SELECT C.TABLE_SCHEMA, C.TABLE_NAME,"
                    + " C.COLUMN_NAME, CASE COALESCE(C.DECLARED_DATA_TYPE, C.DATA_TYPE) WHEN 'CHARACTER VARYING' THEN 'VARCHAR'"
                    + " WHEN 'CHARACTER' THEN 'CHAR' WHEN 'DOUBLE PRECISION' THEN 'DOUBLE'"
                    + " WHEN 'BIGINT' THEN 'DECIMAL' WHEN 'TINYINT' THEN 'SMALLINT' WHEN 'BOOLEAN' THEN 'INTEGER'"
                    + " ELSE COALESCE(C.DECLARED_DATA_TYPE, C.DATA_TYPE) END AS DATA_TYPE,"
                    + " COALESCE(C.CHARACTER_MAXIMUM_LENGTH, CASE WHEN C.NUMERIC_PRECISION_RADIX = 2 THEN"
                    + " CAST(CEILING(C.NUMERIC_PRECISION * 0.30103) AS INT) ELSE C.NUMERIC_PRECISION END,"
                    + " C.DATETIME_PRECISION) AS COLUMN_SIZE,"
                    + " C.NUMERIC_SCALE AS DECIMAL_DIGITS, CASE C.IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS NULLABLE,"
                    + " C.COLUMN_DEFAULT, C.ORDINAL_POSITION, K.ORDINAL_POSITION AS KEY_SEQ"
                    + " FROM INFORMATION_SCHEMA.COLUMNS C LEFT JOIN (SELECT U.TABLE_SCHEMA, U.TABLE_NAME,"
                    + " U.COLUMN_NAME, U.ORDINAL_POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE U"
                    + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS T ON T.CONSTRAINT_SCHEMA = U.CONSTRAINT_SCHEMA"
                    + " AND T.CONSTRAINT_NAME = U.CONSTRAINT_NAME WHERE T.CONSTRAINT_TYPE = 'PRIMARY KEY') K"
                    + " ON K.TABLE_SCHEMA = C.TABLE_SCHEMA AND K.TABLE_NAME = C.TABLE_NAME AND K.COLUMN_NAME = C.COLUMN_NAME"
                    + " WHERE C.TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'UV_CATALOG')");
            s.execute("SET SCHEMA_SEARCH_PATH PUBLIC, UV_CATALOG");
            s.close();
        } catch (SQLException e) {
            db = null;
            fail(reply, null, e);
            return true;
        }
        sessionNo = SESSIONS.incrementAndGet();
        ok(reply);
        reply.write(2, sessionNo);
        reply.write(3, 0);
        reply.write(4, unidata ? 821 : 1131);
        reply.write(5, 4);
        reply.write(6, sessionNo);
        // the server handles the euro sign (its SQL null byte follows) and NLS with locales
        reply.write(7, NULL_MARK & 0xFF);
        reply.write(8, 1);
        reply.write(9, 1);
        reply.write(10, 0);
        return true;
    }

    private void connectOption(UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        int option = request.readInteger(0);
        String value = new String(request.readBytes(2), wire);
        ok(reply);
        if (option == 1003) {
            emptyNull = request.readInteger(1) == 1;
        } else if (option == 1022) {
            euroCode = request.readInteger(1);
        } else if (option == 1005) {
            // An NLS map name is resolved to a Java charset, so any name the JVM knows is
            // accepted. A real server accepts only the maps installed on it.
            Charset map = charsetOf(value);
            if (map == null) {
                reply.write(0, 1);
                reply.write(1, 930078);
            } else {
                wire = map;
            }
        } else if (option >= 1006 && option <= 1012 && !knownLocale(value)) {
            reply.write(0, 1);
            reply.write(1, 930078);
        }
    }

    /* the character set of an NLS map; NONE and DEFAULT leave bytes as they are */
    private static Charset charsetOf(String map) {
        String name = map.toUpperCase(Locale.ROOT);
        if (name.equals("NONE") || name.equals("DEFAULT") || name.startsWith("ISO8859-1"))
            return Charset.forName("ISO-8859-1");
        if (name.equals("UTF8") || name.equals("UTF-8"))
            return Charset.forName("UTF-8");
        if (name.startsWith("WIN:") || name.startsWith("MS"))
            name = "windows-" + name.replaceAll("[^0-9]", "");
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean knownLocale(String name) {
        if (name.isEmpty() || name.equals("DEFAULT") || name.equals("OFF") || name.matches("WIN:[0-9A-Fa-f]{4}"))
            return true;
        for (Locale available : Locale.getAvailableLocales()) {
            if (available.toLanguageTag().equalsIgnoreCase(name.replace('_', '-'))
                    || available.getCountry().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    private void errorMessage(UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        Cursor cursor = cursors.get(request.readInteger(0));
        String message = cursor != null && cursor.error.length() > 0 ? cursor.error : lastError;
        byte[] bytes = message.getBytes(wire);
        ok(reply);
        reply.write(2, bytes);
        reply.write(3, bytes.length);
    }

    private void cancel(Cursor cursor) {
        try {
            if (cursor.result != null)
                cursor.result.close();
        } catch (SQLException e) {
            // already gone
        }
        cursor.result = null;
        cursor.pending = false;
    }

    /* ************************************************************************/

    private void associate(Cursor cursor, String sql, UniRPCPacket reply) {
        sql = sql.trim();
        if (sql.endsWith(";"))
            sql = sql.substring(0, sql.length() - 1).trim();
        cursor.routine = null;
        cursor.error = "";
        String word = sql.replaceFirst("^[\\s(]+", "").split("[\\s(]", 2)[0].toUpperCase(Locale.ROOT);
        int params = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (c == '?' && !quoted)
                params++;
        }
        try {
            if (word.equals("SELECT") || word.equals("WITH") || word.equals("VALUES")) {
                cursor.kind = 2;
                cursor.statement = db.prepareStatement(sql);
            } else if (word.equals("INSERT") || word.equals("UPDATE") || word.equals("DELETE") || word.equals("MERGE")) {
                cursor.kind = 3;
                cursor.statement = db.prepareStatement(sql);
            } else if (word.equals("CALL")) {
                cursor.kind = 1;
                prepareCall(cursor, sql.substring(4).trim());
            } else {
                // UniVerse runs DDL when it is associated
                cursor.kind = 0;
                cursor.statement = null;
                if (!sql.toUpperCase(Locale.ROOT).matches("SET\\s+QUOTED_IDENTIFIER\\s+ON")) {
                    Statement s = db.createStatement();
                    s.execute(sql);
                    s.close();
                }
            }
        } catch (SQLException e) {
            fail(reply, cursor, e);
            return;
        }
        cursor.types = new int[params];
        cursor.directions = new int[params];
        cursor.values = new byte[params][];
        ok(reply);
        reply.write(2, params);
        reply.write(3, cursor.kind);
    }

    /*
     * CALL NAME(args) runs the H2 function NAME with all the arguments; the array it returns
     * holds the arguments' values after the call, as a subroutine changes them in place.
     */
    private void prepareCall(Cursor cursor, String call) throws SQLException {
        if (call.startsWith("*"))
            call = call.substring(1);
        int paren = call.indexOf('(');
        cursor.routine = (paren < 0 ? call : call.substring(0, paren)).trim().toUpperCase(Locale.ROOT);
        List<String> args = new ArrayList<String>();
        if (paren >= 0) {
            String list = call.substring(paren + 1, call.lastIndexOf(')'));
            int depth = 0, start = 0;
            boolean quoted = false;
            for (int i = 0; i <= list.length(); i++) {
                char c = i < list.length() ? list.charAt(i) : ',';
                if (c == '\'')
                    quoted = !quoted;
                else if (!quoted && c == '(')
                    depth++;
                else if (!quoted && c == ')')
                    depth--;
                else if (!quoted && depth == 0 && c == ',') {
                    if (list.trim().length() > 0)
                        args.add(list.substring(start, i).trim());
                    start = i + 1;
                }
            }
        }
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i).equals("?"))
                marks.add(i);
        }
        cursor.argumentOf = new int[marks.size()];
        for (int i = 0; i < marks.size(); i++)
            cursor.argumentOf[i] = marks.get(i);
        // ACTIVATE_WALLET never reaches H2: call answers it by comparing the given password with
        // the stub's wallet map. It returns one of three fixed status values and opens no
        // encryption key.
        cursor.statement = cursor.routine.equals("ACTIVATE_WALLET") ? null
                : db.prepareStatement("CALL " + cursor.routine + "(" + String.join(", ", args) + ")");
    }

    private void describe(Cursor cursor, UniRPCPacket reply) {
        List<byte[]> columns = new ArrayList<byte[]>();
        try {
            ResultSetMetaData md = cursor.kind == 2 ? cursor.statement.getMetaData() : null;
            for (int i = 1; md != null && i <= md.getColumnCount(); i++)
                columns.add(columnDescription(md, i));
        } catch (SQLException e) {
            columns.clear();
        }
        reply.write(0, 0);
        reply.write(1, 0);
        reply.write(2, columns.size());
        for (int i = 0; i < columns.size(); i++)
            reply.write(3 + i, columns.get(i));
        reply.write(3 + columns.size(), 0);
    }

    /* the U2 type of an H2 column: the JDBC codes the driver builds, 9 for a date, 10 for a time */
    private static int u2Type(int jdbcType) {
        switch (jdbcType) {
        case Types.CHAR:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.DECIMAL:
        case Types.NUMERIC:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            return jdbcType;
        case Types.TINYINT:
            return Types.SMALLINT;
        case Types.BIGINT:
            return Types.DECIMAL;
        case Types.BOOLEAN:
        case Types.BIT:
            return Types.INTEGER;
        case Types.DATE:
            return 9;
        case Types.TIME:
            return 10;
        default:
            return Types.VARCHAR;
        }
    }

    private byte[] columnDescription(ResultSetMetaData md, int i) throws SQLException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[][] texts = { md.getColumnLabel(i).getBytes(wire), md.getColumnName(i).getBytes(wire),
                md.getTableName(i).getBytes(wire), new byte[0], new byte[0] };
        try {
            out.writeInt(0);
            out.writeInt(u2Type(md.getColumnType(i)));
            out.writeInt(md.getPrecision(i));
            out.writeInt(md.getScale(i));
            out.writeInt(md.getColumnDisplaySize(i));
            out.writeInt(md.isNullable(i));
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(md.getPrecision(i));
            out.writeInt(md.isReadOnly(i) ? 0 : 1);
            if (!unidata)
                out.writeInt(md.isAutoIncrement(i) ? 1 : 0);
            for (byte[] text : texts)
                out.writeInt(text.length);
            for (byte[] text : texts)
                out.write(text);
            out.write(0);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        return bytes.toByteArray();
    }

    private void define(Cursor cursor, UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        int index = request.readInteger(1) - 1;
        if (index < 0 || index >= cursor.types.length) {
            fail(reply, cursor, "07009", "Parameter " + (index + 1) + " is out of range.");
            return;
        }
        cursor.types[index] = request.readInteger(2);
        cursor.directions[index] = request.readInteger(6);
        ok(reply);
    }

    private void bind(Cursor cursor, UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        int count = request.readInteger(1);
        for (int i = 0; i < count && i < cursor.values.length; i++)
            cursor.values[i] = request.readBytes(2 + i);
        ok(reply);
    }

    /* a bound value from its database form, by the data type its parameter was defined with */
    private Object fromDatabase(byte[] value, int type) {
        if (value == null || (value.length == 1 && value[0] == NULL_MARK) || (value.length == 0 && emptyNull))
            return null;
        String text = text(value);
        switch (type) {
        case 9:
            return text.indexOf('-') > 0 ? LocalDate.parse(text) : DAY_ZERO.plusDays(Long.parseLong(text));
        case 10:
            return text.indexOf(':') > 0 ? LocalTime.parse(text) : LocalTime.ofSecondOfDay(Long.parseLong(text));
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            return text.length() == 0 ? null : new BigDecimal(text);
        default:
            return text;
        }
    }

    /* a value in database form: text, numbers as decimal text, dates as day numbers, times as seconds */
    private byte[] toDatabase(Object value) {
        if (value == null)
            return new byte[] { NULL_MARK };
        String text;
        if (value instanceof BigDecimal)
            text = ((BigDecimal) value).toPlainString();
        else if (value instanceof Double || value instanceof Float)
            text = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        else if (value instanceof Boolean)
            text = ((Boolean) value).booleanValue() ? "1" : "0";
        else if (value instanceof java.sql.Date)
            text = Long.toString(ChronoUnit.DAYS.between(DAY_ZERO, ((java.sql.Date) value).toLocalDate()));
        else if (value instanceof java.sql.Time)
            text = Integer.toString(((java.sql.Time) value).toLocalTime().toSecondOfDay());
        else
            text = value.toString();
        return bytes(text);
    }

    /* text on the wire is in the session's map, the euro sign at the code the client gave */
    private String text(byte[] value) {
        String text = new String(value, wire);
        return euroCode < 0 ? text : text.replace(new String(new byte[] { (byte) euroCode }, wire), "\u20AC");
    }

    private byte[] bytes(String text) {
        if (euroCode >= 0)
            text = text.replace("\u20AC", new String(new byte[] { (byte) euroCode }, wire));
        return text.getBytes(wire);
    }

    private void exec(Cursor cursor, UniRPCPacket reply) {
        int updated = 0;
        try {
            cancel(cursor);
            if (cursor.statement != null) {
                for (int i = 0; i < cursor.values.length; i++)
                    cursor.statement.setObject(i + 1, fromDatabase(cursor.values[i], cursor.types[i]));
            }
            if (cursor.kind == 2) {
                cursor.result = cursor.statement.executeQuery();
                cursor.pending = cursor.result.next();
            } else if (cursor.kind == 3) {
                updated = cursor.statement.executeUpdate();
            } else if (cursor.kind == 1) {
                call(cursor);
            }
        } catch (SQLException e) {
            fail(reply, cursor, e);
            reply.write(2, 0);
            reply.write(3, isolation);
            return;
        } catch (RuntimeException e) {
            fail(reply, cursor, "22018", "Bad parameter value: " + e.getMessage());
            reply.write(2, 0);
            reply.write(3, isolation);
            return;
        }
        ok(reply);
        reply.write(2, updated);
        reply.write(3, isolation);
    }

    private void call(Cursor cursor) throws SQLException {
        Object[] args = new Object[cursor.values.length];
        for (int i = 0; i < args.length; i++)
            args[i] = fromDatabase(cursor.values[i], cursor.types[i]);
        if (cursor.statement == null) {
            // the encryption wallets: ACTIVATE_WALLET(id, password, status, message)
            String wallet = stub.wallets.get(String.valueOf(args[0]));
            String status = wallet == null ? "101201" : wallet.equals(String.valueOf(args[1])) ? "0" : "101202";
            cursor.outValues = new Object[] { args[0], args[1], status, "" };
            return;
        }
        ResultSet rs = cursor.statement.executeQuery();
        rs.next();
        Object[] after = (Object[]) rs.getArray(1).getArray();
        rs.close();
        cursor.outValues = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            cursor.outValues[i] = after[cursor.argumentOf[i]];
    }

    private void outParams(Cursor cursor, UniRPCPacket reply) {
        ok(reply);
        int n = 0;
        for (int i = 0; cursor.outValues != null && i < cursor.directions.length; i++) {
            if (cursor.directions[i] == 2 || cursor.directions[i] == 4)
                reply.write(3 + n++, toDatabase(cursor.outValues[i]));
        }
        reply.write(2, n);
    }

    private void fetch(Cursor cursor, int maxBytes, UniRPCPacket reply) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<int[]> entries = new ArrayList<int[]>();
        int rows = 0;
        try {
            int columns = cursor.result == null ? 0 : cursor.result.getMetaData().getColumnCount();
            while (cursor.pending) {
                byte[][] row = new byte[columns][];
                int size = 0;
                for (int i = 0; i < columns; i++) {
                    row[i] = toDatabase(cursor.result.getObject(i + 1));
                    size += row[i].length;
                }
                if (rows > 0 && data.size() + size > maxBytes)
                    break;
                for (int i = 0; i < columns; i++) {
                    entries.add(new int[] { data.size(), row[i].length, 1 });
                    data.write(row[i]);
                }
                rows++;
                cursor.pending = cursor.result.next();
            }
        } catch (SQLException e) {
            fail(reply, cursor, e);
            reply.write(2, 0);
            reply.write(3, new byte[16]);
            reply.write(4, new byte[0]);
            reply.write(5, isolation);
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        try {
            out.writeInt(rows);
            out.writeInt(data.size());
            out.writeInt(cursor.pending ? 1 : 0);
            out.writeInt(entries.size());
            for (int[] entry : entries) {
                out.writeInt(entry[0]);
                out.writeInt(entry[1]);
                out.writeInt(entry[2]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ok(reply);
        reply.write(2, rows);
        reply.write(3, header.toByteArray());
        reply.write(4, data.toByteArray());
        reply.write(5, isolation);
    }

    /* what: 0 begin, 1 commit, 2 rollback */
    private void transaction(UniRPCPacket reply, int level, int what) {
        try {
            if (what == 0) {
                int[] levels = { Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_READ_UNCOMMITTED,
                        Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ,
                        Connection.TRANSACTION_SERIALIZABLE };
                db.setTransactionIsolation(levels[level >= 0 && level < levels.length ? level : 0]);
                db.setAutoCommit(false);
                isolation = level;
            } else {
                if (what == 1)
                    db.commit();
                else
                    db.rollback();
                db.setAutoCommit(true);
            }
        } catch (SQLException e) {
            fail(reply, null, e);
            reply.write(2, isolation);
            return;
        }
        ok(reply);
        reply.write(2, isolation);
    }
}
