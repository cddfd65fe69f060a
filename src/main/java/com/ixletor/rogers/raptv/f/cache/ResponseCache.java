package com.ixletor.rogers.raptv.f.cache;

import android.support.v4.util.LruCache;

import com.jakewharton.DiskLruCache;
import com.jakewharton.DiskLruCache.Editor;
import com.jakewharton.DiskLruCache.Snapshot;
import com.ixletor.android.commons.codec.Hex;
import com.ixletor.rogers.raptv.http.HttpMessage;
import com.ixletor.rogers.raptv.debug.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The response cache used to store the http response.
 */
public final class ResponseCache {

    /**
     * The memory cache stored in Android's heap.
     */
    private LruCache<String, CacheEntry> memoryCache;

    /**
     * The disk cache.
     */
    private DiskLruCache diskCache;

    /**
     * Initialization flag.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The lock guarding access to the caches.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Caches in memory only, up to 64 entries: nothing hands the cache a directory for the disk
     * tier, so diskCache stays null.
     */
    ResponseCache() {
        this.memoryCache = new LruCache<String, CacheEntry>(64);
        this.initialized.set(true);
    }

    /**
     * Returns the singleton instance of this cache.
     * @return singleton.
     */
    public static ResponseCache getInstance() {
        // The instance lives in CacheHolder's constant field, created once when that interface is
        // first initialized.
        return CacheHolder.instance;
    }

    /**
     * Hashes the key for cache storage.
     * @param key the key
     * @return hashed key
     */
    private static String hashKey(final String key) {
        // The MD5 hex digest gives a fixed-length key of hex characters for the disk cache; e.g.
        // any URL becomes 32 lowercase hex characters.
        try {
            final byte[] dataToHash = key.getBytes("UTF-8");
            final MessageDigest digest = getDigest("MD5");
            return new String(Hex.encodeHex(digest.digest(dataToHash)));
        } catch (final Exception e) {
            // UTF-8 and MD5 are standard on the platform, so failure here is unchecked rather than
            // forcing callers to handle it.
            throw new RuntimeException(e);
        }
    }

    private static MessageDigest getDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Puts a web api response in to the cache.
     * @param entry the entry to be put in the cache
     */
    public void put(final CacheEntry entry) {
        // Before initialization the entry is dropped silently apart from a log call.
        if (!initialized.get()) {
            AppLogger.info();
            return;
        }

        // Two keys can share a hash; the original key is written with the entry so get can reject
        // a mismatch.
        final String key = hashKey(entry.getKey());

        lock.writeLock().lock();
        try {
            if (this.diskCache != null) {
                try {
                    // A null editor means no edit could be opened for this key, which is treated
                    // like any other write failure.
                    Editor editor = diskCache.edit(key);
                    if (editor == null) {
                        throw new IOException("Disk lru cache editor is not found");
                    }
                    // retrieves the output stream
                    OutputStream output;
                    try {
                        output = editor.newOutputStream(0);
                    } catch (final IOException ie) {
                        abortEdit(editor);
                        throw ie;
                    }

                    // Stream 0 layout: key, status line, header count, then one "name:value" line
                    // per header, each ending in '\n'. readEntry reads back in exactly this order.
                    final Writer writer = new BufferedWriter(new OutputStreamWriter(output, Charset
                            .forName("UTF-8")));
                    try {
                        writer.write(entry.getKey() + '\n');
                        writer.write(entry.getHeaders().getStatusLine() + '\n');
                        writer.write(Integer.toString(entry.getHeaders().getHeaderCount()) + '\n');

                        // write headers
                        for (int i = 0, c = entry.getHeaders().getHeaderCount(); i < c; i++) {
                            writer.write(entry.getHeaders().getHeaderName(i) + ':'
                                    + entry.getHeaders().getHeaderValue(i) + '\n');
                        }
                    } catch (final IOException ie) {
                        abortEdit(editor);
                        throw ie;
                    } finally {
                        try {
                            writer.close();
                        } catch (final IOException ie) {
                            // ignored
                        }
                    }

                    // Stream 1 holds the raw body bytes with no framing; readEntry reads it to end
                    // of stream.
                    try {
                        output = editor.newOutputStream(1);
                    } catch (final IOException ie) {
                        abortEdit(editor);
                        throw ie;
                    }

                    try {
                        output.write(entry.getBody());
                    } catch (final IOException ie) {
                        abortEdit(editor);
                        throw ie;
                    } finally {
                        try {
                            output.close();
                        } catch (final IOException ie) {
                            // ignored
                        }
                    }
                    // Commit only after both streams are written; every failure path aborts
                    // instead, so a partial entry never becomes readable.
                    editor.commit();
                } catch (final IOException ie) {
                    // Disk failures are logged and swallowed; the memory cache is still updated
                    // below.
                    AppLogger.error();
                }
            }
            if (this.memoryCache != null) {
                // Stored under the hashed key, same as on disk, so both tiers share one key space.
                memoryCache.put(key, entry);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns the cached response entry for the given URL.
     * @param inputUrl the URL
     * @return the response entry, or null
     */
    public CacheEntry get(final String inputUrl) {
        if (!initialized.get()) {
            AppLogger.info();
            return null;
        }

        // Memory is checked first, then disk; a disk hit is not copied back into memory.
        final String url = hashKey(inputUrl);

        lock.readLock().lock();
        try {
            CacheEntry entry = null;

            if (memoryCache != null) {
                entry = memoryCache.get(url);
            }

            if (entry == null && diskCache != null) {
                try {
                    // Attempt to retrieve the key from the disk cache
                    final Snapshot snapshot = this.diskCache.get(url);
                    if (snapshot != null) {
                        entry = readEntry(snapshot);
                    }
                } catch (final IOException ie) {
                    AppLogger.error();
                }
            }
            // Rejects hash collisions: the stored key must equal the requested URL exactly.
            if (entry != null && entry.getKey().equals(inputUrl)) {
                return entry;
            } else {
                return null;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Removes the cache entry for the input URL.
     * @param inputUrl the input URL
     */
    public void remove(final String inputUrl) {
        if (!initialized.get()) {
            AppLogger.info();
            return;
        }

        final String url = hashKey(inputUrl);

        // The write lock keeps memory and disk removal together with respect to put and get.
        lock.writeLock().lock();
        try {
            if (this.memoryCache != null) {
                memoryCache.remove(url);
            }

            if (this.diskCache != null) {
                this.diskCache.remove(url);
            }
        } catch (final IOException ie) {
            AppLogger.error();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Reads the entry from disk.
     * @param snapshot snapshot reader
     * @return the entry read from the disk
     */
    private static CacheEntry readEntry(final Snapshot snapshot) throws IOException {
        // Any read failure closes the snapshot before rethrowing; on success the snapshot stays
        // open.
        final CacheEntry writer = new CacheEntry();

        // the first stream holds the key and the headers.
        InputStream stream = snapshot.getInputStream(0);

        try {
            final String key = readLine(stream);
            writer.setKey(key);
        } catch (final IOException ie) {
            AppLogger.error();
            snapshot.close();
            throw ie;
        }

        try {
            final HttpMessage headers = new HttpMessage();
            final String statusLine = readLine(stream);
            headers.setStatusLine(statusLine);
            // A count that is not a number surfaces as an IOException from readInt.
            final int headerCount = readInt(stream);

            for (int i = 0; i < headerCount; i++) {
                final String header = readLine(stream);
                headers.addHeaderLine(header);
            }
            writer.setHeaders(headers);
        } catch (final IOException ie) {
            AppLogger.error();
            snapshot.close();
            throw ie;
        }

        // read the body.
        stream = snapshot.getInputStream(1);

        try {
            // convert the input stream as byte array
            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            // write to buffered stream
            final byte[] buffer = new byte[1024];
            int bytes;
            final InputStream in = new BufferedInputStream(stream, 1024);
            while ((bytes = in.read(buffer)) != -1) {
                output.write(buffer, 0, bytes);
            }
            writer.setBody(output.toByteArray());
            return writer;
        } catch (final IOException ie) {
            AppLogger.error();
            snapshot.close();
            throw ie;
        }
    }

    /**
     * Abort failures are only logged so the original write exception still propagates.
     */
    private static void abortEdit(final Editor editor) {
        try {
            editor.abort();
        } catch (final IOException exp) {
            AppLogger.error();
        }
    }

    /**
     * Reads a line from the stream.
     * @param stream the input stream
     * @return next line on stream
     */
    private static String readLine(final InputStream stream) throws IOException {
        // Bytes are cast one by one to char, so only single-byte characters come back unchanged;
        // multi-byte UTF-8 text would be split.
        final StringBuilder buffer = new StringBuilder();

        // read the stream.
        while (true) {
            final int value = stream.read();
            if (value == -1) {
                // End of stream before '\n' is an error, so a truncated entry is never returned as
                // a short line.
                throw new EOFException();
            } else if (value == '\n') {
                break;
            }
            buffer.append((char) value);
        }

        // remove the \r
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\r') {
            buffer.setLength(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * Parses the int value from the stream.
     * @param stream the input stream
     * @return the int value parsed from the stream
     */
    private static int readInt(final InputStream stream) throws IOException {
        final String value = readLine(stream);

        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException nex) {
            throw new IOException("failed to read and parse int value: " + value);
        }
    }
}
