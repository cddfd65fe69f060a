/*
 * Loads test media from the media folder under this class's package, as a stream, as all of its
 * bytes, or as UTF-8 text; bytes and text build on open.
 */
package com.obmelia.drmagent.v2.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the small media files the tests ship under this package's media folder.
 */
public final class TestMedia {

    /**
     * The constructor is private because only the static helpers are used.
     */
    private TestMedia() {
    }

    /**
     * The name resolves relative to this package. Class.getResourceAsStream gives null for a
     * missing file, and bytes then fails when it reads.
     */
    public static InputStream open(String name) {
        return TestMedia.class.getResourceAsStream("media/" + name);
    }

    public static byte[] bytes(String name) throws IOException {
        try (InputStream in = open(name)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    public static String text(String name) throws IOException {
        return new String(bytes(name), "UTF-8");
    }
}
