/*
 * Stand-in: the replacement of the media SDK's event report server, a small JDK-only HTTP server
 * on 127.0.0.1 (port 18083 by default). It accepts POSTed event batches compressed with gzip,
 * checks the auth token header against the token it was given (a wrong or missing token answers
 * 401), unpacks each accepted batch and keeps it, with the headers it came with, for a run to read
 * back. A test may make it refuse batches (503) to try the SDK's resending.
 * The name of the token header is a hidden (empty) string in the SDK, so a token in any header
 * counts. A header with an empty name, as the SDK would send it, is refused (400) by the JDK's
 * HTTP server before it gets here.
 */
package stubs.server.vstb;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class EventReportServer {

    /** The default port. */
    public static final int DEFAULT_PORT = 18083;

    /** The path the batches are posted to. */
    public static final String PATH = "/events";

    /** A batch received: its unpacked text and the values of its headers. */
    public static final class Batch {
        public final String payload;
        public final Headers headers;

        Batch(String payload, Headers headers) {
            this.payload = payload;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final String authToken;
    private final List<Batch> batches = new CopyOnWriteArrayList<Batch>();
    private volatile int refused = 0;
    private volatile boolean refusing = false;

    public EventReportServer(int port, String authToken) throws IOException {
        this.authToken = authToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        EventReportServer server = new EventReportServer(port, args.length > 1 ? args[1] : "report-token");
        server.start();
        System.out.println("Event report server on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Makes the server answer 503 to every batch while set. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The batches accepted, in the order they came. */
    public List<Batch> getBatches() {
        return new ArrayList<Batch>(batches);
    }

    /** The number of batches refused (bad token, or refusing). */
    public int getRefused() {
        return refused;
    }

    /** True when one of the request's headers carries the token. */
    private boolean hasToken(Headers headers) {
        for (List<String> values : headers.values()) {
            if (values.contains(authToken)) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405);
                return;
            }
            if (!hasToken(exchange.getRequestHeaders())) {
                refused++;
                send(exchange, 401);
                return;
            }
            if (refusing) {
                refused++;
                send(exchange, 503);
                return;
            }
            String payload;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                payload = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                refused++;
                send(exchange, 400);
                return;
            }
            batches.add(new Batch(payload, exchange.getRequestHeaders()));
            send(exchange, 200);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status) throws IOException {
        byte[] body = Integer.toString(status).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
