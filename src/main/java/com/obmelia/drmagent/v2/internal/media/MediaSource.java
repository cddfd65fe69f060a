/*
 * Base for fetchable media items: it holds the URL, the listener handed to HTTP fetches and the
 * keepAlive flag that subclasses copy into each request's clearCache field. truncate is the shared
 * helper that cuts fetched bytes to a limit.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import java.net.URL;
import java.util.Arrays;

public abstract class MediaSource {
    protected boolean active = false;
    protected boolean keepAlive;
    protected HttpDataRetriever.CacheLookup listener;
    protected URL url;

    protected MediaSource(URL url, boolean keepAlive) {
        this.keepAlive = keepAlive;
        this.url = url;
    }

    public final void setListener(HttpDataRetriever.CacheLookup listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Returns data itself only when its length equals the limit, and otherwise a copy of at most
     * length bytes. For example, 12 bytes with a limit of 20 give a new 12-byte copy.
     */
    protected static byte[] truncate(byte[] data, int length) {
        return data.length != length ? Arrays.copyOfRange(data, 0, Math.min(data.length, length)) : data;
    }

    public final void setUrl(URL url) {
        this.url = url;
    }

    public final URL getUrl() {
        return this.url;
    }
}
