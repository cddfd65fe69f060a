/*
 * Stand-in for the PlayReady license server (and the domain controller) the DRM agent posts its
 * SOAP challenges to. JDK only. It always refuses: every POST gets HTTP 500 with a SOAP fault
 * whose StatusCode is REFUSED_STATUS (a license server's "request refused", not one of the
 * "join a domain first" codes).
 *
 * For the agent's tests it also serves two HLS items, built on the fly:
 *   /media/clear/index.m3u8   plain segments
 *   /media/pr/index.m3u8      segments starting with a PlayReady header ("PRE", 7, then the
 *                             UTF-16LE WRMHEADER with KEY_ID and this server's LA_URL)
 * and the small media files beside it (stubs/server/drm/media, or -Dstubs.server.drm.dir) under
 * /media/files/; a *.ts path there that has no file is one clear TS packet, a Smooth fragment path
 * (".../Fragments(...)") an empty 'mdat' box.
 *
 * Every request is recorded (requests()). Run: java stubs.server.drm.DrmServer [port] (18084).
 */
package stubs.server.drm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DrmServer implements HttpHandler {

    public static final int DEFAULT_PORT = 18084;
    public static final String LICENSE_PATH = "/rightsmanager.asmx";
    public static final String KEY_ID = "AAECAwQFBgcICQoLDA0ODw==";
    public static final String REFUSED_STATUS = "0x8004C600";

    private static final List<String> sRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer sServer;

    private final int mPort;

    private DrmServer(int port) {
        mPort = port;
    }

    /**
     * Starts the server once per JVM on 127.0.0.1. A port already bound (by this class in another
     * class loader) is taken to be this server.
     */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new DrmServer(port));
            server.start();
            sServer = server;
        } catch (BindException e) {
            // already running
        }
    }

    public static String baseUrl(int port) {
        return "http://127.0.0.1:" + port;
    }

    /**
     * @return "METHOD path SOAPAction" of each request so far
     */
    public static List<String> requests() {
        synchronized (sRequests) {
            return new ArrayList<String>(sRequests);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("DRM license server stand-in on " + baseUrl(port));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        sRequests.add(exchange.getRequestMethod() + " " + path + (action != null ? " " + action : ""));
        // The posted challenge is read and then dropped, so, unlike a real PlayReady license
        // server, which reads the challenge to decide on a licence, this one gives the same answer
        // whatever the body holds.
        readAll(exchange.getRequestBody());

        if ("POST".equals(exchange.getRequestMethod())) {
            send(exchange, 500, "text/xml; charset=utf-8", fault().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/media/clear/index.m3u8") || path.equals("/media/pr/index.m3u8")) {
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/clear/seg")) {
            send(exchange, 200, "video/mp2t", tsPacket());
        } else if (path.startsWith("/media/pr/seg")) {
            send(exchange, 200, "video/mp2t", protectedSegment());
        } else if (path.startsWith("/media/files/") && !path.contains("..")) {
            File file = new File(System.getProperty("stubs.server.drm.dir", "stubs/server/drm/media"), path.substring(13));
            if (file.isFile()) {
                send(exchange, 200, typeOf(path), Files.readAllBytes(file.toPath()));
            } else if (path.endsWith(".ts")) {
                send(exchange, 200, "video/mp2t", tsPacket());
            } else if (path.contains("/Fragments(")) {
                send(exchange, 200, "video/mp4", new byte[] {0, 0, 0, 8, 'm', 'd', 'a', 't'});
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String fault() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode>"
                + "<faultstring>System.Web.Services.Protocols.SoapException: The request was refused.</faultstring>"
                + "<faultactor>" + LICENSE_PATH + "</faultactor>"
                + "<detail><Exception><StatusCode>" + REFUSED_STATUS + "</StatusCode></Exception></detail>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String playlist() {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
    }

    private static String typeOf(String path) {
        if (path.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (path.endsWith(".mpd")) {
            return "application/dash+xml";
        } else if (path.endsWith(".srt") || path.endsWith(".sub")) {
            return "text/plain";
        } else if (path.endsWith(".mp4") || path.endsWith(".m4s")) {
            return "video/mp4";
        } else if (path.endsWith("Manifest")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }

    private static byte[] tsPacket() {
        byte[] packet = new byte[188];
        packet[0] = 0x47;
        packet[1] = 0x1f;
        packet[2] = (byte) 0xff;
        packet[3] = 0x10;
        return packet;
    }

    private byte[] protectedSegment() {
        String header = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">"
                + "<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>"
                + "<KID>" + KEY_ID + "</KID>"
                + "<LA_URL>" + baseUrl(mPort) + LICENSE_PATH + "</LA_URL></DATA></WRMHEADER>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('P');
        out.write('R');
        out.write('E');
        out.write(7);
        byte[] xml = header.getBytes(StandardCharsets.UTF_16LE);
        out.write(xml, 0, xml.length);
        byte[] ts = tsPacket();
        out.write(ts, 0, ts.length);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Answers a GET with a "bytes=a-b" Range with 206 and that part of the body.
     */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds[1].trim().isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), body.length - 1);
            if (first < body.length) {
                byte[] part = new byte[last - first + 1];
                System.arraycopy(body, first, part, 0, part.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
                status = 206;
                body = part;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
