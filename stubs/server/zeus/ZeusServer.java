/*
 * Stand-in for the sign-in library's account server (com.prilano.zeus RCNetwork) and its link
 * feed. JDK only. It answers the paths RCNetwork builds, in the JSON shapes RCRESTConnector and
 * RCError read (an "errorCode" field, "0" on success, the numbers of RCCode otherwise):
 *
 *   /zeus/api/v2/signin?email&password&k   the profile of the user with that e-mail and password,
 *                                           else 101
 *   /zeus/v1/pin?ctn&lang&sidh              sends a PIN (always PIN) to a 10-digit number, 208 for
 *                                           NON_PROVIDER_CTN; the user's pendingCtn is that number
 *   /zeus/v1/pin/validate?code&sidh         the user's profile, verified for the number the PIN was
 *                                           sent to; 206 for a wrong PIN or none sent
 *   /zeus/v1/userservice?sidh               the profile of the user of that sidh
 *   /zeus/v1/security/verify?ctn&sidh       22 unless ctn is that user's verified number
 *   /zeus/api/v2/link?account&postal&sidh   ACCOUNT / POSTAL_CODE, else 225 / 224
 *   /zeus/v1/whois, /zeus/v1/signout
 *   /zeus/html/create.html?k[&email&password]   the registration form; once sent with a new e-mail
 *                                           address, the user is added and the page's mip: link
 *                                           carries the new profile
 *   /zeus/feed/NAME, /zeus/api/v2/datashare/config   link feeds, the files NAME (links.json for
 *                                           the latter) beside this class
 *   /zeus/img/NAME.png                      a small solid image
 *
 * The users are the one of USER_EMAIL and those registered since (startForTests() sets them back).
 * A request with an unknown sidh gets 20 (token invalid). Every request is recorded (requests()).
 * Run: java stubs.server.zeus.ZeusServer [port] [--https]   (port 18082, plain HTTP by default).
 * The library names https://account.provider.example/zeus: tests serve HTTPS on 443 and map that
 * name to 127.0.0.1 in the JVM's hosts file (-Djdk.net.hosts.file=stubs/server/hosts); its
 * certificate (zeus-tls.p12) is trusted by the trust store zeus-trust.p12 (-Djavax.net.ssl.trustStore),
 * as a device trusts an installed certificate authority. The app's
 * QA configuration reads its banner and more-apps feed from
 * http://qa.provider.example:7890/zeus/api/v2/datashare/config: serve it with port 7890.
 */
package stubs.server.zeus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ZeusServer implements HttpHandler {

    public static final int DEFAULT_PORT = 18082;
    public static final int HTTPS_PORT = 443;

    public static final String USER_EMAIL = "viewer@example.com";
    public static final String USER_PASSWORD = "secret12";
    public static final String USER_ID = "1001";
    public static final String SIDH = "sidh-" + USER_ID;
    public static final String CTN = "4165550100";
    public static final String NON_PROVIDER_CTN = "4165550199";
    public static final String PIN = "1234";
    public static final String ACCOUNT = "123456789";
    public static final String POSTAL_CODE = "M5V2T6";

    private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
    /** The users by sidh. */
    private static final Map<String, User> sUsers = new HashMap<String, User>();
    private static HttpServer sHttps;
    private static HttpServer sHttp;

    private final File mDir;

    private ZeusServer(File dir) {
        mDir = dir;
    }

    /** A user of the account server; pendingCtn is the number that a PIN was last sent to. */
    private static final class User {
        final String email;
        final String password;
        final String userId;
        final String sidh;
        String pendingCtn;
        String verifiedCtn;

        User(String email, String password, String userId, String verifiedCtn) {
            this.email = email;
            this.password = password;
            this.userId = userId;
            this.sidh = "sidh-" + userId;
            this.verifiedCtn = verifiedCtn;
        }

        String profile() {
            return "{\"errorCode\":\"0\",\"userId\":\"" + userId + "\",\"email\":\"" + email + "\",\"sidh\":\"" + sidh
                    + "\",\"lang\":\"en\""
                    + (pendingCtn != null ? ",\"pendingCtn\":\"" + pendingCtn + "\"" : "")
                    + (verifiedCtn != null ? ",\"verifiedCtn\":\"" + verifiedCtn + "\"" : "") + "}";
        }
    }

    static {
        resetUsers();
    }

    /**
     * Starts, once per JVM, HTTPS on 443 (the account server's name) and HTTP on 18082 (feeds),
     * both on 127.0.0.1, and sets the users back to the one of USER_EMAIL. A port already bound (by
     * this class in another class loader) is taken to be serving.
     */
    public static synchronized void startForTests() throws Exception {
        resetUsers();
        if (sHttps == null) {
            sHttps = start(HTTPS_PORT, true);
        }
        if (sHttp == null) {
            sHttp = start(DEFAULT_PORT, false);
        }
    }

    private static synchronized void resetUsers() {
        sUsers.clear();
        User user = new User(USER_EMAIL, USER_PASSWORD, USER_ID, CTN);
        sUsers.put(user.sidh, user);
    }

    /** @return the base URL of the plain HTTP server started by startForTests(). */
    public static String httpBase() {
        return "http://127.0.0.1:" + DEFAULT_PORT + "/zeus";
    }

    /** @return the paths and queries received so far, in order. */
    public static List<String> requests() {
        synchronized (sRequests) {
            return new ArrayList<String>(sRequests);
        }
    }

    public static HttpServer start(int port, boolean https) throws Exception {
        File dir = new File(System.getProperty("stubs.server.zeus.dir", "stubs/server/zeus"));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port);
        HttpServer server;
        try {
            if (https) {
                HttpsServer s = HttpsServer.create(address, 0);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "zeus-tls.p12"))));
                server = s;
            } else {
                server = HttpServer.create(address, 0);
            }
        } catch (BindException e) {
            return null;
        }
        server.createContext("/zeus/", new ZeusServer(dir));
        server.start();
        return server;
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        char[] password = "zeusstub".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        boolean https = args.length > 1 && "--https".equals(args[1]);
        start(port, https);
        System.out.println("zeus account server on 127.0.0.1:" + port + (https ? " (https)" : ""));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            sRequests.add(path + (rawQuery != null ? "?" + rawQuery : ""));
            Map<String, String> q = parseQuery(rawQuery);
            String sub = path.substring("/zeus".length());

            if (sub.startsWith("/img/")) {
                send(ex, 200, "image/png", png(sub.hashCode()));
            } else if (sub.startsWith("/feed/") || sub.equals("/api/v2/datashare/config")) {
                String name = sub.startsWith("/feed/") ? sub.substring("/feed/".length()) : "links.json";
                File file = new File(mDir, name);
                if (name.contains("/") || !name.endsWith(".json") || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/zeus";
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                            .replace("${base}", base);
                    send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                }
            } else if (sub.equals("/html/create.html")) {
                send(ex, 200, "text/html", createPage(q).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = api(sub, q);
                if (json == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    /** The registration page: its form, or once the form is sent with a new e-mail address, the link that ends it. */
    private static synchronized String createPage(Map<String, String> q) throws IOException {
        String email = q.get("email");
        String body = "<form action=\"create.html\"><input type=\"hidden\" name=\"k\" value=\"" + q.get("k") + "\">"
                + "<input name=\"email\"> <input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"Create\"></form>";
        if (email != null && user(email) != null) {
            body = "<p>This e-mail address is already registered.</p>" + body;
        } else if (email != null && !email.isEmpty()) {
            User user = new User(email, q.get("password"), String.valueOf(1001 + sUsers.size()), null);
            sUsers.put(user.sidh, user);
            body = "<a id=\"done\" href=\"mip://zeus?type=registration&amp;json=" + URLEncoder.encode(user.profile(), "UTF-8") + "\">Done</a>";
        }
        return "<html><body><h1>Create a profile</h1>" + body
                + " <a id=\"cancel\" href=\"mip://zeus?type=registration&amp;json=%7B%22action%22%3A%22cancel%22%7D\">Cancel</a>"
                + "</body></html>";
    }

    /** @return the user of that e-mail address, or null. */
    private static User user(String email) {
        for (User user : sUsers.values()) {
            if (user.email.equals(email)) {
                return user;
            }
        }
        return null;
    }

    private static synchronized String api(String sub, Map<String, String> q) {
        if (sub.equals("/api/v2/signin")) {
            User user = user(q.get("email"));
            return user != null && user.password.equals(q.get("password")) ? user.profile() : error(101);
        }
        User user = sUsers.get(q.get("sidh"));
        boolean known = user != null;
        if (sub.equals("/v1/signout")) {
            return known ? "{\"errorCode\":\"0\"}" : error(20);
        } else if (sub.equals("/v1/userservice")) {
            return known ? user.profile() : error(20);
        } else if (sub.equals("/v1/security/verify")) {
            if (!known) {
                return error(20);
            }
            return user.verifiedCtn != null && user.verifiedCtn.equals(q.get("ctn")) ? "{\"errorCode\":\"0\",\"sidh\":\"" + user.sidh + "\"}" : error(22);
        } else if (sub.equals("/v1/pin")) {
            String ctn = q.get("ctn");
            if (!known) {
                return error(20);
            } else if (NON_PROVIDER_CTN.equals(ctn)) {
                return error(208);
            } else if (ctn == null || !ctn.matches("\\d{10}")) {
                return error(203);
            }
            user.pendingCtn = ctn;
            return user.profile();
        } else if (sub.equals("/v1/pin/validate")) {
            if (!known) {
                return error(20);
            } else if (user.pendingCtn == null || !PIN.equals(q.get("code"))) {
                return error(206);
            }
            user.verifiedCtn = user.pendingCtn;
            user.pendingCtn = null;
            return user.profile();
        } else if (sub.equals("/v1/whois")) {
            return known ? "{\"errorCode\":\"0\",\"account\":\"" + q.get("account") + "\"}" : error(20);
        } else if (sub.equals("/api/v2/link")) {
            if (!known) {
                return error(20);
            } else if (!ACCOUNT.equals(q.get("account"))) {
                return error(225);
            } else if (!POSTAL_CODE.equalsIgnoreCase(q.get("postal"))) {
                return error(224);
            }
            return "{\"errorCode\":\"0\",\"sidh\":\"" + user.sidh + "\",\"accountNumber\":\"" + ACCOUNT + "\"}";
        }
        return null;
    }

    private static String error(int code) {
        return "{\"errorCode\":\"" + code + "\"}";
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 16x16 PNG of one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (seed >> 16);
                raw[i++] = (byte) (seed >> 8);
                raw[i++] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
