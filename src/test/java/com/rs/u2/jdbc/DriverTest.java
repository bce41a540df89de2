/*
 * Checks the driver without a server: registration and URL acceptance, refusals from connect for
 * missing credentials and malformed URLs, message ids turned into text and SQLState, and the
 * version banner printed by checkJDBCVersion.
 */
package com.rs.u2.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverTest {

    @Test
    void registersItselfAndAcceptsItsUrls() throws Exception {
        // Loading the class must register the driver, so that getDriver finds it by URL.
        Class.forName("com.rs.u2.jdbc.UniJDBCDriver");
        Driver driver = DriverManager.getDriver("jdbc:rs-u2://host:31438/ACCOUNT");
        assertTrue(driver instanceof UniJDBCDriver);
        assertTrue(driver.acceptsURL("jdbc:rs-u2://[::1]:31438/ACCOUNT"));
        // Both the host:port form, including a bracketed IPv6 host, and the data-source-name form
        // are accepted.
        assertTrue(driver.acceptsURL("jdbc:rs-u2:MYDSN/ACCOUNT"));
        assertFalse(driver.acceptsURL("jdbc:other://host:31438/ACCOUNT"));
        assertEquals(1, driver.getMajorVersion());
        assertEquals(2, driver.getMinorVersion());
        // getPropertyInfo lists user first and password second.
        assertEquals("user", driver.getPropertyInfo("jdbc:rs-u2://host:1/A", new Properties())[0].name);
        assertEquals("password", driver.getPropertyInfo("jdbc:rs-u2://host:1/A", new Properties())[1].name);
    }

    private static int refusal(String url, Properties info) {
        // connect is called directly, so even a URL with the wrong prefix reaches it and is
        // refused with its own code.
        SQLException e = assertThrows(SQLException.class, () -> new UniJDBCDriver().connect(url, info));
        return e.getErrorCode();
    }

    @Test
    void connectRefusesMissingCredentialsAndBadUrls() {
        Properties userOnly = new Properties();
        userOnly.put("user", "tester");
        Properties both = new Properties();
        both.put("user", "tester");
        both.put("password", "secret");
        assertEquals(951033, refusal("jdbc:rs-u2://host:31438/ACCOUNT", userOnly));
        assertEquals(951032, refusal("jdbc:other://host:31438/ACCOUNT", both));
        // Each URL lacks one more piece than the next: the // part, the port, the account, and
        // then a port that is not numeric.
        assertEquals(951036, refusal("jdbc:rs-u2", both));
        assertEquals(951037, refusal("jdbc:rs-u2://host", both));
        assertEquals(951038, refusal("jdbc:rs-u2://host:31438", both));
        assertEquals(951039, refusal("jdbc:rs-u2://host:port/ACCOUNT", both));
        // A bracketed IPv6 host without a port gets the same code as a plain host without one, so
        // the colons inside the brackets are not read as a port separator.
        assertEquals(951037, refusal("jdbc:rs-u2://[::1]/ACCOUNT", both));
    }

    @Test
    void messageIdsGiveTextAndSqlState() {
        UniJDBCMsgFactory factory = new UniJDBCMsgFactory();
        SQLException e = factory.createException(951048);
        assertEquals("Commit is not allowed in auto-commit mode.", e.getMessage());
        assertEquals("25000", e.getSQLState());
        assertEquals(951048, e.getErrorCode());
        // The argument fills the message's placeholder, and the id also fixes the SQLState.
        assertEquals("Invalid column name: NOPE", factory.createException(951055, new Object[] { "NOPE" }).getMessage());
        assertEquals("42S22", factory.createException(951055, new Object[] { "NOPE" }).getSQLState());
    }

    @Test
    void checkJDBCVersionPrintsTheVersion() {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures System.out and restores it in finally, so later output is kept even if main
        // throws.
        System.setOut(new PrintStream(out));
        try {
            checkJDBCVersion.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString().startsWith("Rocket Software U2 JDBC Version:2.161.0"));
    }
}
