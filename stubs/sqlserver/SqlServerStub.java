/*
 * Stand-in for the app's Microsoft SQL Server, which can't run here; the tests and the README's start use it.
 * start() makes a fresh in-memory H2 database in MSSQLServer mode, runs the table batch of
 * src/main/sql/laddumitai.sql on it, registers this JDBC driver for URL and points DbConnection's setting
 * laddumitai.db at it. Each EXEC (or bare procedure call) binds its arguments (?, NULL or a quoted literal)
 * to the procedure's @parameters in the script and runs the procedure's statements with those values as
 * JDBC parameters; the last result set is the answer. Only the JDBC members that the app and its tests call.
 */
package sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStub implements Driver {
    public static final String URL = "jdbc:laddumitai:stub";
    private static final Pattern PROCEDURE = Pattern.compile("CREATE PROCEDURE (\\w+)(.*?)\\bAS\\s+BEGIN(.*)END", Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile("\\s*(?:EXEC\\s+)?(\\w+)(.*)", Pattern.DOTALL);
    private static final Pattern ARGUMENT = Pattern.compile("\\?|NULL|'((?:[^']|'')*)'");
    private static final Pattern PARAMETER = Pattern.compile("@(\\w+)");

    private record Procedure(List<String> parameters, List<String> statements) {
    }

    private static final Map<String, Procedure> procedures = new HashMap<>();
    private static String database;
    private static int started;

    public static void start() throws Exception {
        database = "jdbc:h2:mem:laddumitai" + ++started + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        procedures.clear();
        try (Connection h2 = new org.h2.Driver().connect(database, new Properties()); Statement st = h2.createStatement()) {
            for (String batch : Files.readString(Path.of("src/main/sql/laddumitai.sql")).split("(?m)^GO\\s*$")) {
                batch = batch.replaceAll("--[^\n]*", "").trim();
                Matcher m = PROCEDURE.matcher(batch);
                if (m.find()) {
                    List<String> parameters = new ArrayList<>();
                    for (Matcher p = PARAMETER.matcher(m.group(2)); p.find(); )
                        parameters.add(p.group(1));
                    List<String> statements = new ArrayList<>(Arrays.asList(m.group(3).trim().split("\\s*;\\s*")));
                    statements.removeIf(s -> s.isEmpty() || s.startsWith("SET NOCOUNT"));
                    procedures.put(m.group(1), new Procedure(parameters, statements));
                } else if (!batch.isEmpty()) {
                    st.execute(batch);
                }
            }
        }
        if (started == 1)
            DriverManager.registerDriver(new SqlServerStub());
        System.setProperty("laddumitai.db", URL);
    }

    private static ResultSet exec(Connection h2, String call, Map<Integer, Object> bound) throws SQLException {
        Matcher c = CALL.matcher(call);
        // Any call whose first word is not a procedure from the script fails here, so plain SQL
        // such as a SELECT throws, while a real SQL Server would run it.
        Procedure procedure = c.matches() ? procedures.get(c.group(1)) : null;
        if (procedure == null)
            throw new SQLException("Could not find stored procedure: " + call);
        Map<String, Object> values = new HashMap<>();
        Matcher a = ARGUMENT.matcher(c.group(2));
        int question = 0;
        for (String name : procedure.parameters()) {
            if (!a.find())
                throw new SQLException("Procedure " + c.group(1) + " expects parameter @" + name);
            values.put(name, a.group().equals("?") ? bound.get(++question)
                    : a.group(1) == null ? null : a.group(1).replace("''", "'"));
        }
        ResultSet last = null;
        for (String statement : procedure.statements()) {
            List<Object> args = new ArrayList<>();
            PreparedStatement ps = h2.prepareStatement(PARAMETER.matcher(statement).replaceAll(p -> {
                args.add(values.get(p.group(1)));
                return "?";
            }));
            for (int i = 0; i < args.size(); i++)
                ps.setObject(i + 1, args.get(i));
            if (ps.execute())
                last = ps.getResultSet();
        }
        return last;
    }

    private static <T> T proxy(Class<? extends T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(SqlServerStub.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static Statement statement(Connection h2, String sql) {
        Map<Integer, Object> bound = new HashMap<>();
        // Only setString, setNull and executeQuery work on these statements; any other method,
        // including execute, executeUpdate and close, throws UnsupportedOperationException, unlike
        // a real JDBC driver.
        return proxy(sql == null ? Statement.class : PreparedStatement.class, (self, method, args) -> switch (method.getName()) {
            case "setString" -> bound.put((Integer) args[0], args[1]);
            case "setNull" -> bound.put((Integer) args[0], null);
            case "executeQuery" -> exec(h2, sql == null ? (String) args[0] : sql, bound);
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Connection h2 = new org.h2.Driver().connect(database, new Properties());
        // Only createStatement, prepareStatement, close and isClosed work on this connection;
        // every other Connection method throws UnsupportedOperationException, which a real SQL
        // Server connection does not.
        return proxy(Connection.class, (self, method, args) -> switch (method.getName()) {
            case "createStatement" -> statement(h2, null);
            case "prepareStatement" -> statement(h2, (String) args[0]);
            case "close" -> {
                h2.close();
                yield null;
            }
            case "isClosed" -> h2.isClosed();
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.equals(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
