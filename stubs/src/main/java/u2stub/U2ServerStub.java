/*
 * Stand-in for a UniVerse / UniData server, not the product: it speaks the driver's side of
 * the UniRPC protocol (services uvserver and udserver) in this project's own wire format and
 * hands the SQL to an embedded H2 in-memory database, one per account, kept while it runs.
 * It can also serve TLS (key store from the standard javax.net.ssl properties), run as a
 * UniRPC proxy that checks a token and relays to the server, and hold encryption wallets.
 * It holds no connection-pooling licence: a pooled logon is always refused.
 *
 * java -cp stubs/target/classes:H2_JAR u2stub.U2ServerStub PORT USER PASSWORD
 *      [--tls] [--proxy PORT TOKEN] [--wallet ID PASSWORD]...
 */
package u2stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.SSLServerSocketFactory;

import asjava.unirpc.UniRPCPacket;

public class U2ServerStub {
    final String user;
    final String password;
    final Map<String, String> wallets = Collections.synchronizedMap(new HashMap<String, String>());
    private ServerSocket server;
    private ServerSocket proxy;

    public U2ServerStub(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void addWallet(String id, String walletPassword) {
        wallets.put(id, walletPassword);
    }

    /** listens on this machine; port 0 takes a free one. Returns the port. */
    public int start(int port, boolean tls) throws IOException {
        server = tls ? SSLServerSocketFactory.getDefault().createServerSocket(port, 50, InetAddress.getByName("::"))
                : new ServerSocket(port, 50, InetAddress.getByName("::"));
        return serve(server, new Consumer<Socket>() {
            public void accept(Socket client) {
                new U2Session(U2ServerStub.this, client).run();
            }
        });
    }

    /** a UniRPC proxy: checks the token of each connection and relays it to the host and port it names */
    public int startProxy(int port, final String token) throws IOException {
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        return serve(proxy, new Consumer<Socket>() {
            public void accept(Socket client) {
                relay(client, token);
            }
        });
    }

    /* hands each connection to the listener to its own thread; returns the port */
    private static int serve(final ServerSocket listener, final Consumer<Socket> handler) {
        daemon(new Runnable() {
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket client = listener.accept();
                        daemon(new Runnable() {
                            public void run() {
                                handler.accept(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        return listener.getLocalPort();
    }

    private void relay(Socket client, String token) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            UniRPCPacket hello = new UniRPCPacket();
            hello.receive(in);
            UniRPCPacket reply = new UniRPCPacket();
            if (!token.equals(new String(hello.readBytes(2), "UTF-8"))) {
                reply.write(0, 1);
                reply.write(1, "invalid proxy token".getBytes("UTF-8"));
                reply.send(out);
                client.close();
                return;
            }
            final Socket target = new Socket(new String(hello.readBytes(0), "UTF-8"), hello.readInteger(1));
            reply.write(0, 0);
            reply.send(out);
            final InputStream fromClient = in;
            final Socket from = client;
            daemon(new Runnable() {
                public void run() {
                    pump(fromClient, target);
                }
            });
            pump(target.getInputStream(), from);
            target.close();
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }

    private static void pump(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n; (n = from.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side went away
        }
    }

    public void stop() throws IOException {
        if (server != null)
            server.close();
        if (proxy != null)
            proxy.close();
    }

    static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: U2ServerStub PORT USER PASSWORD [--tls] [--proxy PORT TOKEN] [--wallet ID PASSWORD]...");
            System.exit(2);
        }
        U2ServerStub stub = new U2ServerStub(args[1], args[2]);
        boolean tls = false;
        int proxyPort = -1;
        String proxyToken = null;
        for (int i = 3; i < args.length; i++) {
            if (args[i].equals("--tls")) {
                tls = true;
            } else if (args[i].equals("--proxy")) {
                proxyPort = Integer.parseInt(args[++i]);
                proxyToken = args[++i];
            } else if (args[i].equals("--wallet")) {
                stub.addWallet(args[++i], args[++i]);
            }
        }
        int port = stub.start(Integer.parseInt(args[0]), tls);
        System.out.println("U2 server stand-in listening on port " + port + (tls ? " (TLS)" : ""));
        if (proxyPort >= 0)
            System.out.println("UniRPC proxy stand-in listening on port " + stub.startProxy(proxyPort, proxyToken));
        Thread.currentThread().join();
    }
}
