/*
 * Stand-in: the media and rights part of the media SDK server's replacement (VstbServer registers
 * it). Media: GET /media/NAME serves the file NAME from the media directory beside this file,
 * whole (200) or, for a "Range: bytes=FROM-[TO]" request, from the offset (206, Content-Range), as
 * a download resumes. Rights: the answer to a rights object request (API types 30 and 31) is a
 * refusal, as a licence server's stand-in gives, unless a test's own call grants the content
 * item. The answer's status sits under the key the SDK reads it from, a hidden string that is
 * empty in this copy; 1 grants, 2 refuses.
 */
package stubs.server.vstb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MediaAndRights implements HttpHandler {

    /** The path media files are served under. */
    public static final String MEDIA_PATH = "/media/";

    /** The media directory, relative to the project directory. */
    public static final String MEDIA_DIR = "stubs/server/vstb/media";

    /** API types of the rights object requests (foreground, background). */
    static final int RIGHTS_OBJECT = 30, BACKGROUND_RIGHTS_OBJECT = 31;

    private final File directory;
    private final Set<String> granted = Collections.synchronizedSet(new HashSet<String>());

    MediaAndRights(String mediaDir) {
        directory = new File(mediaDir);
    }

    /** Grants the rights of a content item from now on (a test's own call). */
    public void grantRights(String contentId) {
        granted.add(contentId);
    }

    /** The answer to a rights object request, or null if the type is not one. */
    String rights(int type, Map<String, String> parameters) {
        if (type != RIGHTS_OBJECT && type != BACKGROUND_RIGHTS_OBJECT) {
            return null;
        }
        return granted.contains(parameters.get("contentId")) ? "{\"\":1}" : "{\"\":2}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
            File file = new File(directory, name);
            if (name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            int from = 0;
            int to = bytes.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                if (bounds[1].length() > 0) {
                    to = Math.min(to, Integer.parseInt(bounds[1]));
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, from, to - from + 1);
            }
        } finally {
            exchange.close();
        }
    }
}
