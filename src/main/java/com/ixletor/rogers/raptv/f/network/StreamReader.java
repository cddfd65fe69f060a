package com.ixletor.rogers.raptv.f.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class to read the input stream.
 */
public final class StreamReader {
    /**
     * Not read or written by readFully.
     */
    private static AtomicReference<byte[]> cachedBuffer = new AtomicReference<byte[]>();

    /**
     * Read the input stream till end and return the data as byte array.
     *
     * @param input The input stream to read.
     * @return The byte array read from the stream.
     */
    public static byte[] readFully(final InputStream input) throws IOException {
        // The input is always closed, even when reading fails.
        try {
            // convert the input stream as byte array
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes;

            final byte[] buffer = new byte[1024];
            while ((bytes = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytes);
            }
            // Reads until read returns -1; an empty stream gives an empty array.
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
