/*
 * Starts one U2ServerStub lazily on a free port, registers the driver, and builds the URLs and
 * connections the tests use. Link puts a TCP relay between a test and that server. Each accepted
 * client socket is paired with a new socket to the server, and two daemon threads copy bytes each
 * way. cut() can then close all of them at once, and the driver sees a broken network.
 */
package com.rs.u2.jdbc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import u2stub.U2ServerStub;

/** Starts the U2 server stand-in in-process once, on a free port, for all tests. */
public final class StubServer {
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";
    private static U2ServerStub server;
    private static int port;

    /**
     * Synchronized so concurrent callers create only one server. port is set only here, so reads
     * of it go through server() first.
     */
    public static synchronized U2ServerStub server() throws Exception {
        if (server == null) {
            server = new U2ServerStub(USER, PASSWORD);
            port = server.start(0, false);
            // Loading the driver class registers it with DriverManager, which every getConnection
            // call here relies on.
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

    /** a TCP link to the stand-in that a test can cut, as a failed network would */
    public static final class Link {
        private final ServerSocket listener = new ServerSocket(0);
        /**
         * Copy-on-write lets cut() iterate the list while the accept thread may still be adding
         * sockets.
         */
        private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

        public Link() throws Exception {
            final int target = port();
            start(() -> {
                try {
                    while (true) {
                        // accept() throws once cut() closes the listener, which ends this loop.
                        Socket client = listener.accept();
                        Socket server = new Socket("localhost", target);
                        sockets.add(client);
                        sockets.add(server);
                        start(() -> pump(client, server));
                        start(() -> pump(server, client));
                    }
                } catch (IOException e) {
                    // cut
                }
            });
        }

        public Connection connect(String account) throws Exception {
            return DriverManager.getConnection("jdbc:rs-u2://localhost:" + listener.getLocalPort() + "/" + account,
                    USER, PASSWORD);
        }

        public void cut() throws IOException {
            listener.close();
            for (Socket s : sockets)
                s.close();
        }

        private static void pump(Socket from, Socket to) {
            try {
                // transferTo copies until end of stream; a closed socket makes it throw, which is
                // taken as the cut.
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // cut
            }
        }

        private static void start(Runnable task) {
            Thread t = new Thread(task);
            // Daemon threads let the JVM exit even though the relay loops never end on their own.
            t.setDaemon(true);
            t.start();
        }
    }
}
