package com.jalnetec.ashoksoftware.laddumitai;

import java.sql.Connection;
import java.sql.DriverManager;

public class DbConnection {
    // the app's SQL Server database; the system property laddumitai.db gives another JDBC URL
    private static final String DB_URL = "jdbc:jtds:sqlserver://localhost:1433/LadduMitai";

    public static Connection ConnectionHelper() {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(System.getProperty("laddumitai.db", DB_URL));
        } catch (Exception e) {
            return null;
        }
    }

    // closing the connection also closes its statements and result sets
    public static void close(Connection connect) {
        try {
            if (connect != null)
                connect.close();
        } catch (Exception e) {
        }
    }
}
