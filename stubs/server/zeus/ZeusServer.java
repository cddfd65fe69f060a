/*
 * Stand-in for the sign-in library's account server (com.prilano.zeus RCNetwork) and its link
 * feed. JDK only. It answers the paths RCNetwork builds, in the JSON shapes RCRESTConnector and
 * RCError read (an "errorCode" field, "0" on success, the numbers of RCCode otherwise):
 *
 *   /zeus/api/v2/signin?email&password&k   one user (USER_EMAIL / USER_PASSWORD), else 101
 *   /zeus/v1/pin?ctn&lang&sidh              sends a PIN (always PIN) to a 10-digit number, 208 for
 *                                           NON_PROVIDER_CTN
 *   /zeus/v1/pin/validate?code&sidh         206 for a wrong PIN
 *   /zeus/api/v2/link?account&postal&sidh   ACCOUNT / POSTAL_CODE, else 225 / 224
 *   /zeus/v1/whois, /zeus/v1/signout, /zeus/v1/userservice, /zeus/v1/security/verify
 *   /zeus/html/create.html?k                the registration page, ending in a mip: link
 *   /zeus/feed/NAME, /zeus/api/v2/datashare/config   link feeds, the files NAME (links.json for
 *                                           the latter) beside this class
 *   /zeus/img/NAME.png                      a small solid image
 *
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
    public static final String SIDH = "sidh-1001";
    public static final String CTN = "4165550100";
    public static final String NON_PROVIDER_CTN = "4165550199";
    public static final String PIN = "1234";
    public static final String ACCOUNT = "123456789";
    public static final String POSTAL_CODE = "M5V2T6";

    private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer sHttps;
    private static HttpServer sHttp;

    private final File mDir;

    private ZeusServer(File dir) {
        mDir = dir;
    }

    /**
     * Starts, once per JVM, HTTPS on 443 (the account server's name) and HTTP on 18082 (feeds),
     * both on 127.0.0.1. A port already bound (by this class in another class loader) is taken to
     * be serving.
     */
    public static synchronized void startForTests() throws Exception {
        if (sHttps == null) {
            sHttps = start(HTTPS_PORT, true);
        }
        if (sHttp == null) {
            sHttp = start(DEFAULT_PORT, false);
        }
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
                String page = "<html><body><h1>Create a profile</h1>"
                        + "<a id=\"done\" href=\"mip://zeus?type=registration&amp;json=%7B%22email%22%3A%22new%40example.com%22%7D\">Done</a>"
                        + " <a id=\"cancel\" href=\"mip://zeus?type=registration&amp;json=%7B%22action%22%3A%22cancel%22%7D\">Cancel</a>"
                        + "</body></html>";
                send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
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

    private static String api(String sub, Map<String, String> q) {
        if (sub.equals("/api/v2/signin")) {
            if (USER_EMAIL.equals(q.get("email")) && USER_PASSWORD.equals(q.get("password"))) {
                return profile(null, CTN);
            }
            return error(101);
        }
        boolean known = SIDH.equals(q.get("sidh"));
        if (sub.equals("/v1/signout")) {
            return known ? "{\"errorCode\":\"0\"}" : error(20);
        } else if (sub.equals("/v1/userservice")) {
            return known ? profile(null, CTN) : error(20);
        } else if (sub.equals("/v1/security/verify")) {
            if (!known) {
                return error(20);
            }
            return CTN.equals(q.get("ctn")) ? "{\"errorCode\":\"0\",\"sidh\":\"" + SIDH + "\"}" : error(22);
        } else if (sub.equals("/v1/pin")) {
            String ctn = q.get("ctn");
            if (!known) {
                return error(20);
            } else if (NON_PROVIDER_CTN.equals(ctn)) {
                return error(208);
            } else if (ctn == null || !ctn.matches("\\d{10}")) {
                return error(203);
            }
            return profile(ctn, null);
        } else if (sub.equals("/v1/pin/validate")) {
            if (!known) {
                return error(20);
            }
            return PIN.equals(q.get("code")) ? profile(null, CTN) : error(206);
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
            return "{\"errorCode\":\"0\",\"sidh\":\"" + SIDH + "\",\"accountNumber\":\"" + ACCOUNT + "\"}";
        }
        return null;
    }

    private static String profile(String pendingCtn, String verifiedCtn) {
        return "{\"errorCode\":\"0\",\"userId\":\"" + USER_ID + "\",\"email\":\"" + USER_EMAIL + "\",\"sidh\":\"" + SIDH
                + "\",\"lang\":\"en\""
                + (pendingCtn != null ? ",\"pendingCtn\":\"" + pendingCtn + "\"" : "")
                + (verifiedCtn != null ? ",\"verifiedCtn\":\"" + verifiedCtn + "\"" : "") + "}";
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
