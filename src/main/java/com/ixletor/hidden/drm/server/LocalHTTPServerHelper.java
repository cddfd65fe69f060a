/*
 * Static helpers for a local HTTP server: a request filter and writers for the status line and
 * headers of 200 and 206 replies. Each writer ends the header block with a blank line and flushes,
 * so the caller writes any body afterwards to the same stream. Every reply declares an MP4 body,
 * byte ranges and Connection: close, so each connection serves one request.
 */
package com.ixletor.hidden.drm.server;

import java.io.PrintWriter;

/**
 * Checks the player's requests and writes the HTTP response headers of the local server.
 */
public final class LocalHTTPServerHelper {

    private LocalHTTPServerHelper () {
    }

    /**
     * A request is served only when it is a GET or a HEAD that names a file.
     */
    public static boolean isRequestAuthentic (SocketRequest socketRequest) {

        String method = socketRequest.getMethod();
        // A null method fails both equals tests, so a request whose first line was never read is
        // rejected.
        return ("GET".equals(method) || "HEAD".equals(method))
                && socketRequest.getFileName() != null && socketRequest.getFileName().length() > 0;
    }

    /**
     * Headers of a HEAD request: the file's length, and that ranges are accepted.
     */
    public static void writeHeadResponse (PrintWriter writer, long fileLength) {

        writer.print("HTTP/1.1 200 OK\r\n");
        writeCommonHeaders(writer, fileLength);
        writer.print("\r\n");
        writer.flush();
    }

    /**
     * Headers of a GET of the whole file.
     */
    public static void writeGetResponse (PrintWriter writer, long fileLength) {

        // A full GET gets exactly the HEAD headers; only the body the caller writes afterwards
        // tells the two apart.
        writeHeadResponse(writer, fileLength);
    }

    /**
     * Headers of a GET of a byte range; an end below 0 means to the end of the file.
     */
    public static void writeGetResponse (PrintWriter writer, long fileLength, long startByte, long endByte) {

        // The end is clamped to the last byte. With fileLength 1000, both 200- (end -1) and
        // 200-5000 become end 999, giving Content-Length 800 and Content-Range bytes 200-999/1000.
        long end = endByte < 0 || endByte >= fileLength ? fileLength - 1 : endByte;
        writer.print("HTTP/1.1 206 Partial Content\r\n");
        writeCommonHeaders(writer, end - startByte + 1);
        writer.print("Content-Range: bytes " + startByte + "-" + end + "/" + fileLength + "\r\n");
        writer.print("\r\n");
        writer.flush();
    }

    /**
     * Shared by both status lines. contentLength is the size of the body actually sent: the whole
     * file for 200, the range span for 206.
     */
    private static void writeCommonHeaders (PrintWriter writer, long contentLength) {

        writer.print("Content-Type: video/mp4\r\n");
        writer.print("Accept-Ranges: bytes\r\n");
        writer.print("Content-Length: " + contentLength + "\r\n");
        writer.print("Connection: close\r\n");
    }
}
