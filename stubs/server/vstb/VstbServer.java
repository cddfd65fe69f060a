/*
 * Stand-in: the replacement of the media SDK's server (VSTB_SERVER_URL), a small JDK-only HTTP
 * server on 127.0.0.1 (port 18081 by default). The SDK sends each request to its server URL
 * followed by the request's API type and its parameters, each name followed by its value (the
 * separators are hidden strings of the SDK, empty in this copy, so nothing stands between them);
 * a POST carries the same text as its body. The server reads the type and the parameters it
 * knows, and computes each reply from the data file vstb.txt beside it: a session, a category's
 * contents, an item's details, search, suggested terms, favourites (add, list, remove), what's
 * new. A GET of the bare server URL answers a block of bytes (the bandwidth check). Every
 * request received is kept, for tests to read back.
 */
package stubs.server.vstb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VstbServer {

    /** The default port; the app's VSTB server URL is http://127.0.0.1:18081/vstb/. */
    public static final int DEFAULT_PORT = 18081;

    /** The path under which the SDK's requests arrive. */
    public static final String PATH = "/vstb/";

    /** The data file, relative to the project directory. */
    public static final String DATA_FILE = "stubs/server/vstb/vstb.txt";

    /** API types, as the SDK's request builders number them. */
    static final int SESSION = 1, SEND = 2, CATEGORY = 10, CATEGORY_READ = 11, CONTENT = 20, CATALOG = 70,
            CATALOG_ITEM = 71, FAVORITES = 72, WHATS_NEW = 73, POPULATE_TERMS = 80, SUGGESTED_TERMS = 81;

    /** Parameter names the SDK sends, longest first so that none is read as the start of another. */
    static final String[] PARAMETERS = { "contextPath", "categoryId", "contentId", "network", "video", "cache",
            "read", "date", "ids", "url", "id" };

    /** The size of the bandwidth check's block. */
    static final int BANDWIDTH_BLOCK = 64 * 1024;

    private final HttpServer server;
    private final Map<String, String[]> categories = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> contents = new LinkedHashMap<String, String[]>();
    private final List<String> terms = new ArrayList<String>();
    private final Set<String> favorites = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private volatile String eventReportServerUrl = "";
    private volatile String eventReportAuthToken = "";
    private final MediaAndRights mediaAndRights = new MediaAndRights(MediaAndRights.MEDIA_DIR);

    public VstbServer(int port, String dataFile) throws IOException {
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext(MediaAndRights.MEDIA_PATH, mediaAndRights);
    }

    /**
     * Serves the SDK's requests under {@link #PATH} of a server that another stand-in owns (the
     * content back end's, whose base URL + "vstb/" is the app's VSTB server URL); that server is
     * started and stopped by its owner.
     */
    public VstbServer(HttpServer shared, String dataFile) throws IOException {
        load(dataFile);
        server = shared;
        server.createContext(PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        VstbServer server = new VstbServer(port, args.length > 1 ? args[1] : DATA_FILE);
        server.start();
        System.out.println("VSTB server on " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL the SDK is given as VSTB_SERVER_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** Names the event report server that the session reply hands to the SDK's event logger. */
    public void setEventReportServer(String url, String authToken) {
        eventReportServerUrl = url;
        eventReportAuthToken = authToken;
    }

    /** Media files and the rights answer (downloads). */
    public MediaAndRights getMediaAndRights() {
        return mediaAndRights;
    }

    /** The requests received, each as the text after the server URL. */
    public List<String> getReceived() {
        return new ArrayList<String>(received);
    }

    public Set<String> getFavorites() {
        return new LinkedHashSet<String>(favorites);
    }

    private void load(String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split("\t");
                switch (fields[0]) {
                    case "category":
                        categories.put(fields[1], fields);
                        break;
                    case "content":
                        contents.put(fields[1], fields);
                        break;
                    case "term":
                        terms.add(fields[1]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String request = path.startsWith(PATH) ? path.substring(PATH.length()) : path.substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                request = request + new String(body, StandardCharsets.UTF_8);
            }
            request = URLDecoder.decode(request, "UTF-8");
            received.add(request);
            if (request.isEmpty()) {
                send(exchange, 200, "application/octet-stream", new byte[BANDWIDTH_BLOCK]);
                return;
            }
            int digits = 0;
            while (digits < request.length() && Character.isDigit(request.charAt(digits))) {
                digits++;
            }
            if (digits == 0) {
                send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int type = Integer.parseInt(request.substring(0, digits));
            String reply = reply(type, parameters(request.substring(digits)));
            if (reply == null) {
                send(exchange, 404, "text/plain", ("unknown type " + type).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Splits "name1value1name2value2..." at the parameter names it knows. */
    static Map<String, String> parameters(String text) {
        Map<Integer, String> starts = new TreeMap<Integer, String>();
        for (String name : PARAMETERS) {
            int from = 0;
            int at;
            while ((at = text.indexOf(name, from)) >= 0) {
                boolean inside = false;
                for (Map.Entry<Integer, String> start : starts.entrySet()) {
                    if (at >= start.getKey() && at < start.getKey() + start.getValue().length()) {
                        inside = true;
                    }
                }
                if (!inside) {
                    starts.put(at, name);
                }
                from = at + name.length();
            }
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        List<Integer> positions = new ArrayList<Integer>(starts.keySet());
        for (int i = 0; i < positions.size(); i++) {
            int start = positions.get(i);
            String name = starts.get(start);
            int end = i + 1 < positions.size() ? positions.get(i + 1) : text.length();
            values.put(name, text.substring(start + name.length(), end));
        }
        return values;
    }

    private String reply(int type, Map<String, String> parameters) {
        switch (type) {
            case SESSION:
            case SEND:
                return "{\"status\":2,\"time\":" + System.currentTimeMillis() + ",\"eventReportServerUrl\":"
                        + quote(eventReportServerUrl) + ",\"eventReportAuthToken\":" + quote(eventReportAuthToken) + "}";
            case CATEGORY:
            case CATEGORY_READ:
                return items(contentsOf(parameters.get("categoryId")));
            case CONTENT:
            case CATALOG_ITEM: {
                String id = parameters.containsKey("contentId") ? parameters.get("contentId") : parameters.get("id");
                if (categories.containsKey(id)) {
                    return items(Collections.singletonList(category(categories.get(id))));
                }
                if (type == CATALOG_ITEM && favorites.remove(id)) {
                    return "{\"status\":2}";
                }
                return contents.containsKey(id) ? items(Collections.singletonList(content(contents.get(id))))
                        : "{\"status\":8}";
            }
            case CATALOG: {
                String id = parameters.get("id");
                if (!contents.containsKey(id) && !categories.containsKey(id)) {
                    return "{\"status\":8}";
                }
                return favorites.add(id) ? "{\"status\":2}" : "{\"status\":8}";
            }
            case FAVORITES: {
                List<String> list = new ArrayList<String>();
                for (String id : getFavorites()) {
                    list.add(categories.containsKey(id) ? category(categories.get(id)) : content(contents.get(id)));
                }
                return items(list);
            }
            case WHATS_NEW: {
                long since = parameters.containsKey("date") ? Long.parseLong(parameters.get("date")) : 0;
                List<String> list = new ArrayList<String>();
                for (String[] content : contents.values()) {
                    if (Long.parseLong(content[6]) >= since) {
                        list.add(content(content));
                    }
                }
                return items(list);
            }
            case MediaAndRights.RIGHTS_OBJECT:
            case MediaAndRights.BACKGROUND_RIGHTS_OBJECT:
                return mediaAndRights.rights(type, parameters);
            case POPULATE_TERMS:
                return terms("");
            case SUGGESTED_TERMS:
                return terms(parameters.containsKey("url") ? parameters.get("url") : "");
            default:
                return search(type, parameters.containsKey("url") ? parameters.get("url") : "");
        }
    }

    private List<String> contentsOf(String categoryId) {
        List<String> list = new ArrayList<String>();
        for (String[] content : contents.values()) {
            if (content[2].equals(categoryId)) {
                list.add(content(content));
            }
        }
        return list;
    }

    /** A search: the contents whose name or description holds the text. */
    private String search(int type, String text) {
        String query = text.toLowerCase(Locale.US);
        List<String> list = new ArrayList<String>();
        for (String[] content : contents.values()) {
            if (content[3].toLowerCase(Locale.US).contains(query) || content[4].toLowerCase(Locale.US).contains(query)) {
                list.add(content(content));
            }
        }
        return items(list);
    }

    private String terms(String prefix) {
        StringBuilder json = new StringBuilder("{\"status\":2,\"\":[");
        String separator = "";
        for (String term : terms) {
            if (term.startsWith(prefix.toLowerCase(Locale.US))) {
                json.append(separator).append(quote(term));
                separator = ",";
            }
        }
        return json.append("]}").toString();
    }

    /** A reply whose list is under the key the SDK reads lists from (a hidden string, empty here). */
    private static String items(List<String> items) {
        return "{\"status\":2,\"\":[" + String.join(",", items) + "]}";
    }

    private static String category(String[] fields) {
        return "{\"\":\"category\",\"id\":" + quote(fields[1]) + ",\"name\":" + quote(fields[2])
                + ",\"contextPaths\":[" + quote(fields[3]) + "]}";
    }

    private String content(String[] fields) {
        String[] category = categories.get(fields[2]);
        return "{\"id\":" + quote(fields[1]) + ",\"name\":" + quote(fields[3]) + ",\"description\":" + quote(fields[4])
                + ",\"duration\":" + fields[5] + ",\"publicationDate\":" + fields[6] + ",\"contextPaths\":["
                + quote(category == null ? "" : category[3]) + "]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
