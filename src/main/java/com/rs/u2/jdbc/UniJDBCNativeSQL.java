/*
 * Rewrites the JDBC escape clauses in a SQL string into text the server runs, in one left-to-right
 * pass. getNewString resets the shared position mPos and calls translate. translate copies plain
 * characters and quoted literals unchanged. At each '{' it recurses to collect the clause's body
 * up to the matching '}', so nested escapes are translated innermost first. translateEscape
 * chooses the case from the body's leading letters and either checks and returns the body or
 * rewrites it; a malformed clause, a stray '}' or an unclosed '{' fails with the escape-format
 * error.
 */
package com.rs.u2.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Translates the JDBC escape clauses of a SQL string into the SQL of the
 * server: {d}, {t}, {ts}, {fn}, {call}, {? = call}, {oj} and {escape}.
 * Text inside quotes is copied as it is.
 */
public class UniJDBCNativeSQL {
    private String mSql;
    private UniJDBCConnection mConnection;
    private UniJDBCMsgFactory mMsgFactory;
    /**
     * Index of the next unread character. translate and its recursive calls all advance this one
     * field, so the caller resumes right after the '}' that closed an inner escape. getNewString
     * resets it, so the same string can be translated again.
     */
    private int mPos;

    public UniJDBCNativeSQL(String sql, UniJDBCConnection connection) throws SQLException {
        mConnection = connection;
        mMsgFactory = connection.getMsgFactory();
        if (sql == null)
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_NULL_FOR_NATIVE_SQL);
        mSql = sql;
    }

    public String getNewString() throws SQLException {
        mPos = 0;
        return translate(false);
    }

    /*
     * Copies the text up to its end, or up to the '}' that closes the
     * escape being read, translating the escapes nested in it.
     */
    private String translate(boolean inEscape) throws SQLException {
        StringBuffer buf = new StringBuffer();
        while (mPos < mSql.length()) {
            char c = mSql.charAt(mPos);
            if (c == '\'' || c == '"') {
                // A literal runs to the next quote of the same kind. With none, the rest of the
                // string is copied, so an unclosed quote inside an escape ends in the format error
                // below. A doubled quote as in 'it''s' is copied as two literals in a row, giving
                // the same text.
                int end = mSql.indexOf(c, mPos + 1);
                if (end < 0)
                    end = mSql.length() - 1;
                buf.append(mSql.substring(mPos, end + 1));
                mPos = end + 1;
            } else if (c == '{') {
                mPos++;
                // The inner call consumes the body and its closing '}'. Trimming lets "{ d
                // '2001-02-03' }" match the same way as "{d '2001-02-03'}".
                buf.append(translateEscape(translate(true).trim()));
            } else if (c == '}') {
                if (!inEscape)
                    throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ERROR_ESCAPE_FMT);
                mPos++;
                return buf.toString();
            } else {
                buf.append(c);
                mPos++;
            }
        }
        if (inEscape)
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ERROR_ESCAPE_FMT);
        return buf.toString();
    }

    private String translateEscape(String body) throws SQLException {
        int end = 0;
        // The keyword is the run of leading letters: in "call p(?)" it is "call" and rest is
        // "p(?)". A body that starts with '?' gives an empty keyword.
        while (end < body.length() && Character.isLetter(body.charAt(end)))
            end++;
        String keyword = body.substring(0, end).toLowerCase();
        String rest = body.substring(end).trim();

        try {
            if (keyword.equals("d")) {
                // The d, t and ts cases only validate the literal and return it with its quotes,
                // so "{d '2001-02-03'}" becomes "'2001-02-03'". A bad or unquoted value raises
                // IllegalArgumentException, which the catch turns into the format error.
                Date.valueOf(unquote(rest));
                return rest;
            } else if (keyword.equals("t")) {
                Time.valueOf(unquote(rest));
                return rest;
            } else if (keyword.equals("ts")) {
                Timestamp.valueOf(unquote(rest));
                return rest;
            }
        } catch (IllegalArgumentException e) {
            throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ERROR_ESCAPE_FMT);
        }
        if (keyword.equals("fn") && rest.length() > 0) {
            return rest;
        } else if (keyword.equals("call") && rest.length() > 0) {
            return "CALL " + rest;
        } else if (keyword.equals("escape") && rest.length() > 0) {
            return "ESCAPE " + rest;
        } else if (keyword.equals("oj") && rest.length() > 0) {
            if (!mConnection.isANSIJoin())
                throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ERROR_OUTJOIN);
            return rest;
        } else if (keyword.length() == 0 && body.startsWith("?")) {
            // {? = call name(args)}: the returned value is the first argument
            String call = body.substring(1).trim();
            if (call.startsWith("=")) {
                call = call.substring(1).trim();
                if (call.length() > 4 && call.substring(0, 4).equalsIgnoreCase("call")) {
                    call = call.substring(4).trim();
                    int paren = call.indexOf('(');
                    if (paren < 0)
                        return "CALL " + call + "(?)";
                    String args = call.substring(paren + 1).trim();
                    // Example: "? = call f(a)" gives "CALL f(?, a)". "? = call f()" gives "CALL
                    // f(?)", because args is just ")" and needs no comma.
                    return "CALL " + call.substring(0, paren).trim() + "(?" + (args.startsWith(")") ? "" : ", ") + args;
                }
            }
        }
        throw mMsgFactory.createException(UniJDBCErrorTokens.SS_ERROR_ESCAPE_FMT);
    }

    private String unquote(String literal) {
        if (literal.length() < 2 || literal.charAt(0) != '\'' || literal.charAt(literal.length() - 1) != '\'')
            throw new IllegalArgumentException(literal);
        return literal.substring(1, literal.length() - 1);
    }
}
