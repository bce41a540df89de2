/*
 * Checks connection options sent through DriverManager to the shared stub server: tracing, text
 * encoding, NLS settings, the euro code, message bundles, wallets, TLS, a proxy, IPv6 hosts and
 * named data sources from a config file. All tests share the OPTIONS account and its WORDS table,
 * which is created once before them.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import u2stub.U2ServerStub;

class ConnectionOptionsTest {
    /**
     * One temporary directory for the whole class, holding the trace file, the key store and the
     * config files.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void createTable() throws Exception {
        Connection c = StubServer.connect("OPTIONS", false);
        c.createStatement().executeUpdate("CREATE TABLE WORDS (W VARCHAR(10))");
        c.close();
    }

    /**
     * Always supplies the stub's credentials. Pairs are read two at a time, so an odd count would
     * overrun the array.
     */
    private static Properties props(String... pairs) {
        Properties p = new Properties();
        p.put("user", StubServer.USER);
        p.put("password", StubServer.PASSWORD);
        for (int i = 0; i < pairs.length; i += 2)
            p.put(pairs[i], pairs[i + 1]);
        return p;
    }

    private static String one(Connection c, String sql) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    /** stores the word through the connection and tells how many characters the server holds */
    private static String storedLength(Connection c, String word) throws SQLException {
        // Emptying the table first leaves exactly one row, so both single-row reads see only this
        // word.
        c.createStatement().executeUpdate("DELETE FROM WORDS");
        c.createStatement().executeUpdate("INSERT INTO WORDS VALUES ('" + word + "')");
        assertEquals(word, one(c, "SELECT W FROM WORDS"));
        String length = one(c, "SELECT LENGTH(W) FROM WORDS");
        // Closes the connection it was given, so callers must open a new one before querying
        // again.
        c.close();
        return length;
    }

    @Test
    void writesTheTraceFile() throws Exception {
        File trace = dir.resolve("trace.log").toFile();
        Connection c = DriverManager.getConnection(StubServer.url("OPTIONS") + ";tracelevel=5;tracefile=" + trace,
                props());
        c.close();
        String text = new String(Files.readAllBytes(trace.toPath()));
        // The trace must record both the connection constructor and the protocol connect step.
        assertTrue(text.contains("UniJDBCConnectionImpl#constructor#enter"));
        assertTrue(text.contains("UniJDBCProtocolU2Impl#connect():leave"));
    }

    @Test
    void clientEncodingAndNlsMapDecideTheTextOnTheWire() throws Exception {
        String url = StubServer.url("OPTIONS") + ";nlsmap=NONE";
        // the map NONE keeps the bytes: UTF-8 sends two for the accented letter, ISO-8859-1 one
        assertEquals("2", storedLength(DriverManager.getConnection(url, props()), "\u00e9"));
        // ISO-8859-1 encodes the accented letter in one byte, so the server stores one character.
        assertEquals("1", storedLength(DriverManager.getConnection(url, props("clientencoding", "ISO-8859-1")), "\u00e9"));
        // With nlsmap UTF8 in the properties the length is 1, so this value takes effect over the
        // URL's NONE and the server reads the two UTF-8 bytes as one character.
        assertEquals("1", storedLength(DriverManager.getConnection(url, props("nlsmap", "UTF8")), "\u00e9"));
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url, props("clientencoding", "NO-SUCH-ENCODING")));
        // An unknown Java encoding fails the connect itself.
        assertEquals(951010, e.getErrorCode());
    }

    @Test
    void unknownNlsMapOrLocaleIsAWarning() throws Exception {
        // An unknown value for any of the three options still connects, and the server's refusal
        // arrives as a warning on the connection.
        for (String option : new String[] { "nlsmap", "nlslctime", "nlslocale" }) {
            Connection c = DriverManager.getConnection(StubServer.url("OPTIONS"), props(option, "NO.SUCH"));
            SQLWarning w = c.getWarnings();
            assertNotNull(w, option);
            assertEquals(930078, w.getErrorCode());
            c.close();
        }
        // A known locale is the control case: it produces no warning.
        Connection c = DriverManager.getConnection(StubServer.url("OPTIONS"), props("nlslocale", "WIN:0409"));
        assertNull(c.getWarnings());
        c.close();
    }

    @Test
    void sendsTheEuroCode() throws Exception {
        Connection c = DriverManager.getConnection(StubServer.url("OPTIONS"),
                props("eurocode", "0xA4", "clientencoding", "ISO-8859-15", "nlsmap", "NONE"));
        // The returned length is not checked here; what matters is the character the server holds
        // afterwards.
        storedLength(c, "\u20ac");
        c = StubServer.connect("OPTIONS", false);
        assertEquals("8364", one(c, "SELECT ASCII(W) FROM WORDS"));
        c.close();
        // A eurocode value that is not a number is refused at connect.
        assertEquals(951029, assertThrows(SQLException.class,
                () -> DriverManager.getConnection(StubServer.url("OPTIONS"), props("eurocode", "euro"))).getErrorCode());
    }

    @Test
    void messagesComeFromTheDefaultBundleWhenNoneShipsForTheLocale() throws Exception {
        // No message bundle ships for this locale, so the text below must still come out in the
        // default wording.
        Connection c = DriverManager.getConnection(StubServer.url("OPTIONS"), props("language", "fr", "country", "FR"));
        SQLException e = assertThrows(SQLException.class, () -> c.commit());
        assertEquals("Commit is not allowed in auto-commit mode.", e.getMessage());
        c.close();
    }

    @Test
    void activatesTheWallet() throws Exception {
        // Registers the wallet on the shared stub, so it also exists for every later test.
        StubServer.server().addWallet("PAYROLL", "open sesame");
        DriverManager.getConnection(StubServer.url("OPTIONS"), props("walletid", "PAYROLL", "walletpass", "open sesame"))
                .close();
        // The same wallet also opens when the URL picks the other server kind.
        DriverManager.getConnection(StubServer.url("OPTIONS") + ";dbmstype=UNIDATA",
                props("walletid", "PAYROLL", "walletpass", "open sesame")).close();
        // A wrong password and an unknown wallet fail with different messages.
        assertEquals("Password is invalid.", assertThrows(SQLException.class, () -> DriverManager.getConnection(
                StubServer.url("OPTIONS"), props("walletid", "PAYROLL", "walletpass", "wrong"))).getMessage());
        assertEquals("Key was not found in key store.", assertThrows(SQLException.class, () -> DriverManager
                .getConnection(StubServer.url("OPTIONS"), props("walletid", "NONE", "walletpass", "x"))).getMessage());
    }

    @Test
    void connectsOverTls() throws Exception {
        File keyStore = dir.resolve("server.p12").toFile();
        // Creates a single-key PKCS12 store that serves as key store and trust store on both ends.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "u2", "-keyalg", "RSA", "-keystore", keyStore.getPath(), "-storepass", "changeit",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // System properties are JVM-wide, so these stay set for every later test in the same run.
        System.setProperty("javax.net.ssl.keyStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        // the application's own setting: the driver names the trust store, not its password
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        U2ServerStub tls = new U2ServerStub(StubServer.USER, StubServer.PASSWORD);
        // The port that start returns goes into the URL, and true makes this stub speak TLS.
        String url = "jdbc:rs-u2://localhost:" + tls.start(0, true) + "/TLS";
        // Suite names are joined with a tilde.
        Properties p = props("ssl", "true", "keystore", keyStore.getPath(), "keystorePwd", "changeit", "truststore",
                keyStore.getPath(), "cipherSuites", "TLS_AES_128_GCM_SHA256~TLS_AES_256_GCM_SHA384");
        Connection c = DriverManager.getConnection(url, p);
        assertEquals("2", one(c, "SELECT 1 + 1 FROM DUAL"));
        c.close();
        p.put("cipherSuites", "NO_SUCH_SUITE");
        // An unknown suite fails the handshake. A client with no TLS options also fails against
        // this server, with the same code.
        assertEquals(930021, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, p)).getErrorCode());
        assertEquals(930021, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, props()))
                .getErrorCode());
        // Stop is reached only when every assertion above passes.
        tls.stop();
    }

    @Test
    void connectsThroughTheProxyWithItsToken() throws Exception {
        // The proxy runs on the shared stub, and its port is passed as a string property.
        String proxyPort = String.valueOf(StubServer.server().startProxy(0, "letmein"));
        Connection c = DriverManager.getConnection(StubServer.url("OPTIONS"),
                props("proxyhost", "localhost", "proxyport", proxyPort, "proxytoken", "letmein"));
        assertEquals("2", one(c, "SELECT 1 + 1 FROM DUAL"));
        c.close();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(StubServer.url("OPTIONS"),
                props("proxyhost", "localhost", "proxyport", proxyPort, "proxytoken", "wrong")));
        // A wrong token fails with the general connect code, and the message names the cause.
        assertEquals(930021, e.getErrorCode());
        assertTrue(e.getMessage().contains("invalid proxy token"));
    }

    @Test
    void connectsByIpv6AndByDataSourceName() throws Exception {
        // An IPv6 literal in brackets works as the host.
        Connection c = DriverManager.getConnection("jdbc:rs-u2://[::1]:" + StubServer.port() + "/OPTIONS", props());
        assertEquals("2", one(c, "SELECT 1 + 1 FROM DUAL"));
        c.close();

        Path config = dir.resolve("uci.config");
        // Each section starts with a bracketed name followed by KEY = VALUE lines. The tests use
        // SALES and TIMES, and OTHER points elsewhere.
        Files.write(config, Arrays.asList("* data sources", "<SALES>", "DBMSTYPE = UNIDATA", "HOST = localhost",
                "SERVICE = udserver", "<OTHER>", "HOST = elsewhere", "<TIMES>", "DBMSTYPE = UNIVERSE",
                "HOST = localhost", "SERVICE = uvserver", "NLSLCTIME = NO.SUCH"));
        String port = String.valueOf(StubServer.port());
        // The URL names a section instead of a host. The port property supplies the port, which
        // the section lacks, and DBMSTYPE = UNIDATA makes isUniverse() false.
        c = DriverManager.getConnection("jdbc:rs-u2:SALES/OPTIONS", props("configurl", config.toUri().toString(), "port", port));
        assertFalse(((UniJDBCConnection) c).isUniverse());
        c.close();
        // the section's NLS locale reaches the server, which does not know it
        c = DriverManager.getConnection("jdbc:rs-u2:TIMES/OPTIONS", props("configurl", config.toUri().toString(), "port", port));
        assertEquals(930078, c.getWarnings().getErrorCode());
        c.close();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:rs-u2:SALES/OPTIONS",
                props("configurl", dir.resolve("missing.config").toUri().toString(), "port", port)));
        assertEquals(930019, e.getErrorCode());
    }
}
