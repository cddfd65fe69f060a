/*
 * Describes where one chunk is fetched from, either a whole URL or a byte range within it, and
 * prints itself in a compact form for logs.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import java.net.URL;

/**
 * Where a chunk is loaded from: a URL and, when only part of it is the chunk, an inclusive byte
 * range written as "first-last".
 */
final class ChunkLocation {
    final URL url;
    final String byteRange;

    ChunkLocation(URL url, String byteRange) {
        this.url = url;
        this.byteRange = byteRange;
    }

    @Override
    public String toString() {
        // With a range the text is the URL followed by "@" and the range, such as "...@0-999";
        // without one it is just the URL.
        return byteRange == null ? String.valueOf(url) : url + "@" + byteRange;
    }
}
