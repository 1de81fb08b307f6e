/*
 * The server replacement (stubs/server): a small stand-in for the client's SOAP web service
 * (SOAP 1.1, namespace http://wsandroid.org/, .NET style). It serves
 *   POST /wsatest2/service1.asmx  - the web methods of WebMethods, on an H2 database in Oracle
 *                                   mode loaded from stubs/server/schema.sql and data.sql;
 *   POST /mobileuser/service1.asmx - the registration host: a licence server whose stand-in
 *                                   always refuses (checkPhoneInfo answers "0").
 *   GET /geocoder/v2/             - the map service's reverse geocoder (location=lat,lng): the
 *                                   places of the landmark table, nearest first.
 * Start alone (from the project folder):
 *   java -cp <test classes>:<h2 jar>:<gson jar> stubserver.StubServer [port]
 * (port also from -Dstubserver.port, default 80; -Dstubserver.dir names the folder with
 * schema.sql and data.sql, default stubs/server). The database lives in memory and starts afresh
 * with each run. Tests call StubServer.start() or start(port). The client reaches it under its
 * host names through -Djdk.net.hosts.file=stubs/hosts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {
    public static final String NAMESPACE = "http://wsandroid.org/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static HttpServer server;
    private static WebMethods methods;
    private static Connection conn;
    private static Path dir;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 80);
        start(port);
        System.out.println("server replacement listening on port " + port);
    }

    /**
     * Starts the server once (later calls return at once); returns when it listens. A JVM-wide
     * system property marks the port as served, so a second class loader (a Robolectric sandbox)
     * finds the running server too.
     */
    public static synchronized void start(int port) throws IOException, SQLException {
        String mark = "stubserver.listening." + port;
        if (server != null || System.getProperty(mark) != null) {
            return;
        }
        conn = DriverManager.getConnection("jdbc:h2:mem:stubserver;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=LOCALTIME,VALUE,KEY,YEAR,MONTH,DAY");
        dir = Paths.get(System.getProperty("stubserver.dir", "stubs/server"));
        load();
        methods = new WebMethods(conn);
        // Binds the address that the trial host name maps to (stubs/hosts), so that runs with
        // other hosts files (other loopback addresses) can each have their own server.
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(java.net.InetAddress.getByName("w1.host-b.example"), port);
        } catch (java.net.UnknownHostException e) {
            address = new InetSocketAddress(port);
        }
        HttpServer s = HttpServer.create(address, 50);
        s.createContext("/wsatest2/service1.asmx", ex -> handle(ex, false));
        s.createContext("/mobileuser/service1.asmx", ex -> handle(ex, true));
        s.createContext("/geocoder/v2/", StubServer::geocoder);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        server = s;
        System.setProperty(mark, "true");
    }

    /** Loads the demo data afresh, between the web calls: each test finds the server as data.sql leaves it. */
    public static void reset() throws IOException, SQLException {
        synchronized (methods) {
            try (Statement st = conn.createStatement()) {
                st.execute("DROP ALL OBJECTS");
            }
            load();
        }
    }

    private static void load() throws IOException, SQLException {
        runScript(conn, dir.resolve("schema.sql"));
        runScript(conn, dir.resolve("data.sql"));
    }

    /** The same start with the port of -Dstubserver.port (default 80). */
    public static void start() throws IOException, SQLException {
        start(Integer.getInteger("stubserver.port", 80));
    }

    /** Runs a script of statements ended by ';' at line end; lines starting with -- are skipped. */
    static void runScript(Connection conn, Path file) throws IOException, SQLException {
        StringBuilder cur = new StringBuilder();
        try (Statement st = conn.createStatement()) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (t.startsWith("--") || t.isEmpty()) {
                    continue;
                }
                cur.append(line).append('\n');
                if (t.endsWith(";")) {
                    String sql = cur.toString().trim();
                    st.execute(sql.substring(0, sql.length() - 1));
                    cur.setLength(0);
                }
            }
        }
    }

    private static void handle(HttpExchange ex, boolean registration) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new IllegalArgumentException("POST expected");
            }
            Element call = readCall(ex.getRequestBody());
            String method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) n;
                    params.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
                }
            }
            String result;
            if (registration) {
                if (!"checkPhoneInfo".equals(method)) {
                    throw new IllegalArgumentException("unknown method " + method);
                }
                result = "0"; // the licence server stand-in always refuses
            } else {
                result = methods.call(method, params);
            }
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + escape(result == null ? "" : result) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            String msg = e.getClass().getSimpleName() + ": " + e.getMessage();
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(msg)
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // one exchange per connection: the client opens a new one for every call
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void geocoder(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String location = "0,0";
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                if (kv.startsWith("location=")) {
                    location = java.net.URLDecoder.decode(kv.substring(9), "UTF-8");
                }
            }
            String[] latLng = location.split(",");
            body = methods.landmarks(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        } catch (Exception e) {
            status = 500;
            body = "{\"status\":1,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Element readCall(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bo.toByteArray()));
        Element env = doc.getDocumentElement();
        for (Node b = env.getFirstChild(); b != null; b = b.getNextSibling()) {
            if (b.getNodeType() == Node.ELEMENT_NODE && "Body".equals(b.getLocalName())) {
                for (Node c = b.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c.getNodeType() == Node.ELEMENT_NODE) {
                        return (Element) c;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no SOAP body");
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
