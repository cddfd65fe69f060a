/*
 * Wraps one HttpURLConnection for a resumable download. open connects and asks for the bytes from
 * an offset. read pulls the body in chunks into the caller's buffer. close releases both the
 * stream and the connection. open must come before the other methods, since they all use the
 * connection it sets.
 */
package com.ixletor.vstb.core.download.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a URL over HTTP from a byte offset (a Range request), for resuming downloads.
 */
public class HttpInputStream {

    /**
     * This value, 30 seconds, is used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private final String url;
    private HttpURLConnection connection;
    private InputStream in;

    public HttpInputStream(String url) {
        this.url = url;
    }

    /**
     * Connects and asks for the bytes from the offset on.
     */
    public void open(long offset) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // An offset of 0 sends no Range header, so the whole body is asked for; an offset of 1000
        // sends "bytes=1000-".
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        connection.connect();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * @return the length of the body (the remaining bytes), or -1 if unknown
     */
    public int getContentLength() {
        return connection.getContentLength();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The body stream is opened on the first read, so a caller can check the response code and
        // length before any bytes are pulled.
        if (in == null) {
            in = connection.getInputStream();
        }
        return in.read(buffer, offset, length);
    }

    public void close() throws IOException {
        // The finally part clears the stream and disconnects even when closing the stream throws.
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            in = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
