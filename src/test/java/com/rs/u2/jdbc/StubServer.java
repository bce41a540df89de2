package com.rs.u2.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;

import u2stub.U2ServerStub;

/** Starts the U2 server stand-in in-process once, on a free port, for all tests. */
public final class StubServer {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";
    private static U2ServerStub server;
    private static int port;

    public static synchronized U2ServerStub server() throws Exception {
        if (server == null) {
            server = new U2ServerStub(USER, PASSWORD);
            port = server.start(0, false);
            Class.forName("com.rs.u2.jdbc.UniJDBCDriver");
        }
        return server;
    }

    public static int port() throws Exception {
        server();
        return port;
    }

    public static String url(String account) throws Exception {
        return "jdbc:rs-u2://localhost:" + port() + "/" + account;
    }

    /** a connection to the account on UniVerse, or on UniData */
    public static Connection connect(String account, boolean unidata) throws Exception {
        return DriverManager.getConnection(url(account) + (unidata ? ";dbmstype=UNIDATA" : ""), USER, PASSWORD);
    }
}
