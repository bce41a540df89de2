import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Loads the driver, connects to the server, creates a table, inserts rows through a
 * PreparedStatement, reads them back and prints them.
 * Arguments: URL USER PASSWORD, e.g. jdbc:rs-u2://localhost:31438/DEMO demo secret
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loading the class lets the driver register itself with DriverManager before the
        // connection is requested.
        Class.forName("com.rs.u2.jdbc.UniJDBCDriver");
        // Needs three arguments: URL, user and password. Fewer throws
        // ArrayIndexOutOfBoundsException before anything is opened.
        Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("CREATE TABLE CUSTOMERS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), SINCE DATE)");
            try {
                PreparedStatement insert = conn.prepareStatement("INSERT INTO CUSTOMERS VALUES (?, ?, ?)");
                String[] names = { "Ada", "Grace", "Linus" };
                for (int i = 0; i < names.length; i++) {
                    insert.setInt(1, i + 1);
                    insert.setString(2, names[i]);
                    // The month is the single digit i + 1. This form only holds while names has
                    // fewer than ten entries.
                    insert.setDate(3, java.sql.Date.valueOf("2020-0" + (i + 1) + "-15"));
                    insert.executeUpdate();
                }
                ResultSet rs = stmt.executeQuery("SELECT ID, NAME, SINCE FROM CUSTOMERS ORDER BY ID");
                while (rs.next())
                    System.out.println(rs.getInt("ID") + " " + rs.getString("NAME") + " " + rs.getDate("SINCE"));
            } finally {
                // Runs even when an insert or the query fails, so the table does not outlive the
                // run. A failed CREATE never reaches this.
                stmt.executeUpdate("DROP TABLE CUSTOMERS");
            }
        } finally {
            // closing the connection closes its statements and result sets too
            conn.close();
        }
    }
}
