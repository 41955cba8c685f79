// Stand-in for the app's server, which cannot be had here: a small HTTP server that answers the
// servlets of network/requests with the framing those classes use, keeps records per type in an
// embedded H2 database seeded from stubs/seed.sql, and serves the files in stubs/files.
// Run on its own: mvn -q test-compile exec:java@server (port 8080, or -Dstub.port=N).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class StubServer {

    /** The record type ids of PersistConstants and the tables that hold them. */
    private static final Map<Integer, String> TABLES = new HashMap<Integer, String>();
    static {
        TABLES.put(1, "userdm");
        TABLES.put(2, "dialoglinedm");
        TABLES.put(3, "dialogheaddm");
        TABLES.put(4, "comicpurchasedm");
        TABLES.put(5, "comicpaneldm");
        TABLES.put(6, "comicpagedm");
        TABLES.put(7, "comicm");
        TABLES.put(8, "comicissuedm");
        TABLES.put(10, "partnercomicm");
        TABLES.put(11, "feedbackdm");
        TABLES.put(13, "invitesdm");
        TABLES.put(14, "airtimedm");
        TABLES.put(15, "rewardsettingsdm");
        TABLES.put(16, "airtimerewardverfcodedm");
        TABLES.put(18, "comicbookmarkdm");
        TABLES.put(19, "comicuserratingdm");
        TABLES.put(20, "twittersharedm");
        TABLES.put(21, "comicregionm");
        TABLES.put(22, "changelogdm");
        TABLES.put(23, "gamedm");
        TABLES.put(25, "comicsoundm");
        TABLES.put(26, "regionm");
    }

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static int databases = 0;

    private final File stubsDir;
    private final HttpServer http;
    private final Connection db;
    /** Every request body, in order, for whoever wants to see what the app sent. */
    public final List<String> requests = new ArrayList<String>();

    public StubServer(int port) throws IOException, SQLException {
        stubsDir = findStubsDir();
        // The driver is asked directly, so that it is found under any class loader.
        db = new org.h2.Driver().connect("jdbc:h2:mem:stub" + (databases++)
            + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.getInteger("stub.port", 8080));
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops every table and loads the seed again, with file URLs pointing at this server. */
    public synchronized void reset() throws IOException, SQLException {
        String seed = new String(Files.readAllBytes(new File(stubsDir, "seed.sql").toPath()), StandardCharsets.UTF_8)
            .replace("{base}", getBaseUrl());
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String sql : seed.split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
            // Seeded ids are given, so each table's next id starts after them.
            for (String table : TABLES.values()) {
                ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(id), 0) + 1 FROM " + table);
                rs.next();
                st.execute("ALTER TABLE " + table + " ALTER COLUMN id RESTART WITH " + rs.getInt(1));
            }
        }
        requests.clear();
    }

    /** Runs SQL on the server's database, for setting up a case. */
    public synchronized void execute(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, params);
            ps.execute();
        }
    }

    /** Reads rows from the server's database as maps. */
    public synchronized List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, params);
            return rows(ps.executeQuery());
        }
    }

    private static File findStubsDir() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/seed.sql").isFile()) {
                return new File(dir, "stubs");
            }
        }
        throw new IllegalStateException("stubs/seed.sql not found");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(stubsDir, "files"), new File(path).getName());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                return;
            }
            JSONObject request = readRequest(exchange.getRequestBody());
            JSONObject answer = answer(path, request);
            // "[len]" then the payload, which carries its own "[1]" tag; an empty payload is "none".
            String payload = (answer == null) ? "" : "[1]" + answer.toString();
            byte[] bytes = ("[" + payload.getBytes(StandardCharsets.UTF_8).length + "]" + payload)
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The body is netRequest=[len][1]{json}, form-encoded. */
    private JSONObject readRequest(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String body = URLDecoder.decode(new String(out.toByteArray(), StandardCharsets.UTF_8), "UTF-8");
        synchronized (this) {
            requests.add(body);
        }
        return new JSONObject(body.substring(body.indexOf('{')));
    }

    private synchronized JSONObject answer(String path, JSONObject req) throws Exception {
        String table = TABLES.get(req.optInt("type"));
        if (path.equals("/ReadServlet")) {
            List<Map<String, Object>> rows = query("SELECT * FROM " + table + " WHERE id = ?", req.getInt("id"));
            return rows.isEmpty() ? null : record(rows.get(0), req.getInt("type"));
        } else if (path.equals("/ReadAllServlet")) {
            return page(req, "SELECT * FROM " + table, new ArrayList<Object>());
        } else if (path.equals("/ReadFKServlet")) {
            JSONArray names = req.getJSONArray("fieldName");
            JSONArray values = req.getJSONArray("fieldVal");
            StringBuilder sql = new StringBuilder("SELECT * FROM " + table);
            List<Object> params = new ArrayList<Object>();
            for (int i = 0; i < names.length(); i++) {
                sql.append(i == 0 ? " WHERE " : " AND ").append(identifier(names.getString(i))).append(" = ?");
                params.add(values.get(i));
            }
            return page(req, sql.toString(), params);
        } else if (path.equals("/ReadQueryServlet")) {
            return page(req, req.getString("readQueryVal"), new ArrayList<Object>());
        } else if (path.equals("/CreateServlet")) {
            return idAnswer(insert(table, req));
        } else if (path.equals("/UpdateServlet")) {
            update(table, req);
            return idAnswer(req.getInt("id"));
        } else if (path.equals("/DeleteServlet")) {
            execute("DELETE FROM " + table + " WHERE id = ?", req.getInt("id"));
            return idAnswer(req.getInt("id"));
        } else if (path.equals("/RateContentServlet")) {
            return rate(req.getInt("userId"), req.getInt("issueId"), req.getInt("rating"));
        } else if (path.equals("/AirtimeRewardServlet")) {
            List<Map<String, Object>> rows = query("SELECT * FROM airtimedm WHERE mobileOperatorID = ? AND isConsumed = 0"
                + " ORDER BY id LIMIT 1", req.getInt("mobileOperatorID"));
            return rows.isEmpty() ? null : record(rows.get(0), 14);
        }
        return null;
    }

    /** Sorts and pages a query's rows: startIndex, recordCount, sortField, sortDirection (0 up). */
    private JSONObject page(JSONObject req, String sql, List<Object> params) throws Exception {
        String direction = req.optInt("sortDirection") == 0 ? " ASC" : " DESC";
        List<Map<String, Object>> rows = query("SELECT * FROM (" + sql + ") q ORDER BY "
            + identifier(req.getString("sortField")) + direction + ", id LIMIT ? OFFSET ?",
            append(params, req.getInt("recordCount"), req.getInt("startIndex")));
        JSONArray records = new JSONArray();
        for (Map<String, Object> row : rows) {
            records.put(record(row, req.getInt("type")));
        }
        JSONObject answer = new JSONObject();
        answer.put("serverStartIndex", req.getInt("startIndex") + rows.size());
        answer.put("wasCacheInitialized", 0);
        answer.put("wasCacheUpdated", 0);
        answer.put("records", records);
        return answer;
    }

    private int insert(String table, JSONObject req) throws Exception {
        List<String> columns = writableColumns(table, req);
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (String column : columns) {
            marks.append(marks.length() == 0 ? "?" : ", ?");
            params.add(req.get(column));
        }
        String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")";
        try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params.toArray());
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        }
    }

    private void update(String table, JSONObject req) throws Exception {
        StringBuilder sets = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (String column : writableColumns(table, req)) {
            sets.append(sets.length() == 0 ? "" : ", ").append(column).append(" = ?");
            params.add(req.get(column));
        }
        params.add(req.getInt("id"));
        execute("UPDATE " + table + " SET " + sets + " WHERE id = ?", params.toArray());
    }

    /** The request's keys that are columns of the table, the id aside. */
    private List<String> writableColumns(String table, JSONObject req) throws SQLException {
        List<String> columns = new ArrayList<String>();
        try (Statement st = db.createStatement()) {
            ResultSetMetaData meta = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0").getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                String name = meta.getColumnLabel(i);
                if (!name.equals("id") && req.has(name)) {
                    columns.add(name);
                }
            }
        }
        return columns;
    }

    /** Records the user's rating, then recounts the issue's rating and per-star counts. */
    private JSONObject rate(int userId, int issueId, int rating) throws Exception {
        execute("DELETE FROM comicuserratingdm WHERE userId = ? AND issueId = ?", userId, issueId);
        execute("INSERT INTO comicuserratingdm (createdDateTimeStamp, displayOrder, published, userId, issueId, rating)"
            + " VALUES (?, 0, 1, ?, ?, ?)", (int) (System.currentTimeMillis() / 1000), userId, issueId, rating);
        int[] counts = new int[6];
        for (Map<String, Object> row : query("SELECT rating, COUNT(*) AS n FROM comicuserratingdm WHERE issueId = ? GROUP BY rating", issueId)) {
            counts[((Number) row.get("rating")).intValue()] = ((Number) row.get("n")).intValue();
        }
        int raters = 0;
        int sum = 0;
        for (int star = 1; star <= 5; star++) {
            raters += counts[star];
            sum += star * counts[star];
        }
        execute("UPDATE comicissuedm SET rating = ?, rating1Count = ?, rating2Count = ?, rating3Count = ?,"
            + " rating4Count = ?, rating5Count = ? WHERE id = ?", Math.round(sum / (float) raters),
            counts[1], counts[2], counts[3], counts[4], counts[5], issueId);
        List<Map<String, Object>> rows = query("SELECT * FROM comicissuedm WHERE id = ?", issueId);
        return rows.isEmpty() ? null : record(rows.get(0), 8);
    }

    private static JSONObject idAnswer(int id) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("id", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static JSONObject record(Map<String, Object> row, int type) {
        JSONObject record = new JSONObject();
        try {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                record.put(column.getKey(), column.getValue() == null ? "" : column.getValue());
            }
            record.put("type", type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return record;
    }

    private static String identifier(String name) {
        if (!IDENTIFIER.matcher(name).matches()) {
            throw new IllegalArgumentException("not a field name: " + name);
        }
        return name;
    }

    private static Object[] append(List<Object> params, Object... more) {
        List<Object> all = new ArrayList<Object>(params);
        for (Object value : more) {
            all.add(value);
        }
        return all.toArray();
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i] == JSONObject.NULL ? null : params[i]);
        }
    }

    private static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
