/*
 * Stand-in for the UniRPC client connection (asjava.unirpc), written for this project's tests
 * and examples; not the product's class. It speaks this project's own wire format (see the
 * design notes) over a real socket, plain or TLS, directly or through a UniRPC proxy.
 */
package asjava.unirpc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import asjava.uniobjects.UniSSLDescriptor;

public class UniRPCConnection {
    private String host;
    private int port;
    private String proxyHost;
    private int proxyPort;
    private String proxyToken;
    private String service;
    private int timeoutSeconds;
    private int transportType;
    private final boolean secure;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private String serverId;

    public UniRPCConnection() {
        this(0);
    }

    /** @param secure 1 for a connection made with sconnect over TLS */
    public UniRPCConnection(int secure) {
        this.secure = secure == 1;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyToken(String proxyToken) {
        this.proxyToken = proxyToken;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public void setTransportType(int type) {
        this.transportType = type;
    }

    public void connect() throws UniRPCConnectionException {
        open(null);
    }

    public void sconnect(UniSSLDescriptor descriptor) throws UniRPCConnectionException {
        if (!secure)
            throw new UniRPCConnectionException("the connection was not made for TLS");
        open(descriptor);
    }

    private void open(UniSSLDescriptor descriptor) throws UniRPCConnectionException {
        // a bracketed IPv6 literal names the host without its brackets
        String target = host != null && host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        try {
            Socket plain = new Socket();
            if (proxyHost != null)
                plain.connect(new InetSocketAddress(proxyHost, proxyPort), timeoutSeconds * 1000);
            else
                plain.connect(new InetSocketAddress(target, port), timeoutSeconds * 1000);
            plain.setSoTimeout(timeoutSeconds * 1000);
            socket = plain;
            streams();
            if (proxyHost != null) {
                UniRPCPacket hello = new UniRPCPacket();
                hello.write(0, target.getBytes("UTF-8"));
                hello.write(1, port);
                hello.write(2, (proxyToken == null ? "" : proxyToken).getBytes("UTF-8"));
                expectAccepted(hello, "proxy");
            }
            if (secure) {
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(plain, target, port, true);
                if (descriptor != null && descriptor.getEnabledCipherSuites() != null)
                    tls.setEnabledCipherSuites(descriptor.getEnabledCipherSuites());
                tls.setUseClientMode(true);
                tls.startHandshake();
                socket = tls;
                streams();
            }
            UniRPCPacket hello = new UniRPCPacket();
            hello.write(0, service == null ? new byte[0] : service.getBytes("UTF-8"));
            serverId = new String(expectAccepted(hello, "server").readBytes(1), "UTF-8");
        } catch (IOException e) {
            close();
            throw new UniRPCConnectionException("cannot connect to " + host + ":" + port + ": " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            close();
            throw new UniRPCConnectionException("bad TLS setting: " + e.getMessage(), e);
        } catch (UniRPCException e) {
            close();
            throw new UniRPCConnectionException(e.getMessage(), e);
        }
    }

    private void streams() throws IOException {
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    private UniRPCPacket expectAccepted(UniRPCPacket hello, String peer) throws IOException, UniRPCException {
        hello.send(out);
        UniRPCPacket reply = new UniRPCPacket();
        reply.receive(in);
        if (reply.readInteger(0) != 0)
            throw new UniRPCConnectionException(peer + " refused the connection: "
                    + new String(reply.readBytes(1), "UTF-8"));
        return reply;
    }

    public String getServerId() {
        return serverId;
    }

    public synchronized void call(UniRPCPacket request, UniRPCPacket reply) throws UniRPCException {
        if (out == null)
            throw new UniRPCException("the connection is not open");
        try {
            request.send(out);
            request.clear();
            reply.receive(in);
        } catch (IOException e) {
            throw new UniRPCException("call failed: " + e.getMessage(), e);
        }
    }

    /** an empty packet is answered with an empty packet while the server is there */
    public synchronized boolean isServerAlive() {
        try {
            UniRPCPacket probe = new UniRPCPacket();
            call(probe, probe);
            return probe.getArgumentCount() == 0;
        } catch (UniRPCException e) {
            return false;
        }
    }

    public void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // nothing more to do
        }
        socket = null;
        in = null;
        out = null;
    }
}
