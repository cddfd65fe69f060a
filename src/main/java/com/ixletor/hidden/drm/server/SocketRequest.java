/*
 * Parses an HTTP request read from a socket into its method, decoded path and requested byte
 * range. Call processRequest before the getters. Until then method and fileName are null and the
 * range is the whole file: start 0, end -1.
 */
package com.ixletor.hidden.drm.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

/**
 * The player's HTTP request on a socket of the local server: its method (GET or HEAD), the file it
 * names and the byte range it asks for.
 */
public class SocketRequest {

    // opaque flag read by the server's loops; it stays false
    public static boolean controlFlowFlag = false;

    // id of the socket handler thread the request came in on
    private final int id;

    private String method;

    private String fileName;

    private long startByte = 0;

    // -1 when the range names no end (to the end of the file)
    private long endByte = -1;

    public SocketRequest (int id) {

        this.id = id;
    }

    /**
     * Reads the request line and headers up to the blank line that ends them.
     *
     * @param inputStream the socket's input stream
     */
    public void processRequest (InputStream inputStream) throws IOException {

        // ISO-8859-1 maps every byte to one char, so header bytes of any value read without
        // decoding errors. Percent escapes in the path are decoded as UTF-8 further down.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
        String line = reader.readLine();
        // If the stream ends before any line, all fields keep their defaults, which
        // LocalHTTPServerHelper.isRequestAuthentic rejects.
        if (line == null) {
            return;
        }
        // For "GET /movie.mp4?t=1 HTTP/1.1", method becomes GET, and the path up to the '?' gives
        // fileName "/movie.mp4" with its leading slash kept.
        String[] parts = line.split(" ");
        method = parts[0];
        if (parts.length > 1) {
            String path = parts[1];
            int query = path.indexOf('?');
            // URLDecoder also turns + into a space, not only %XX escapes.
            fileName = URLDecoder.decode(query < 0 ? path : path.substring(0, query), "UTF-8");
        }
        // Stops at the blank line after the headers or at end of stream. A later Range header
        // overrides an earlier one.
        while ((line = reader.readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            // Header names compare without regard to case, so range: and RANGE: count as well.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                parseRange(line.substring(colon + 1).trim());
            }
        }
    }

    // "bytes=start-" or "bytes=start-end"
    private void parseRange (String range) {

        int equals = range.indexOf('=');
        int dash = range.indexOf('-');
        // dash is the first '-' in the whole value, so a value without '=' or with a dash before
        // it is ignored. A suffix range such as bytes=-500 gives start 0 and end 500.
        if (equals < 0 || dash < equals) {
            return;
        }
        String start = range.substring(equals + 1, dash).trim();
        String end = range.substring(dash + 1).trim();
        // A non-numeric start or end, as in a multi-range value like 0-1,5-9, makes Long.parseLong
        // throw NumberFormatException, which propagates out of processRequest.
        startByte = start.length() == 0 ? 0 : Long.parseLong(start);
        endByte = end.length() == 0 ? -1 : Long.parseLong(end);
    }

    public int getId () {
        return id;
    }

    public String getMethod () {
        return method;
    }

    public boolean isGetRequest () {
        return "GET".equals(method);
    }

    public String getFileName () {
        return fileName;
    }

    public long getStartByte () {
        return startByte;
    }

    public long getEndByte () {
        return endByte;
    }
}
