/*
 * Holds one cached HTTP response keyed by its request URL. isExpired decides whether it may still
 * answer a new request by comparing its age with a lifetime taken from the response's
 * Cache-Control, Expires and Date headers and adjusted by the request's Cache-Control. setUrl and
 * setContent are aliases of setKey and setBody.
 */
package com.ixletor.rogers.raptv.f.cache;

import com.ixletor.rogers.raptv.http.CacheControl;
import com.ixletor.rogers.raptv.http.HttpMessage;

import java.util.Date;

/**
 * A cached response: the request URL it answers (its key), its headers and its body.
 */
public final class CacheEntry {

    private String key;
    private HttpMessage headers;
    private byte[] body;

    public final String getKey() {
        return key;
    }

    public final void setKey(final String key) {
        this.key = key;
    }

    /**
     * The URL is the entry's key.
     */
    public final void setUrl(final String url) {
        this.key = url;
    }

    public final HttpMessage getHeaders() {
        return headers;
    }

    public final void setHeaders(final HttpMessage headers) {
        this.headers = headers;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void setBody(final byte[] body) {
        this.body = body;
    }

    public final byte[] getContent() {
        return body;
    }

    public final void setContent(final byte[] content) {
        this.body = content;
    }

    /**
     * Whether the entry is too old for a request with these headers. Its age counts from when the
     * response was received; its lifetime is the response's max-age, else Expires less Date. The
     * request's max-age shortens the lifetime, its min-fresh adds to the age, and its max-stale
     * lengthens the lifetime unless the response must be revalidated.
     */
    public final boolean isExpired(final HttpMessage requestHeaders) {
        final long received = headers.getLongHeader("X-Android-Received-Time");
        // A received time of zero or less counts as unknown, so the entry is treated as expired.
        if (received <= 0) {
            return true;
        }
        long age = System.currentTimeMillis() - received;

        final CacheControl response = headers.getCacheControl();
        // With no max-age and no Expires and Date pair, the lifetime stays 0, so any non-negative
        // age makes the entry expired.
        long lifetime = 0;
        if (response != null && response.getMaxAge() != -1) {
            // Header values are seconds and every time here is milliseconds, so max-age=60 gives
            // 60000.
            lifetime = response.getMaxAge() * 1000L;
        } else {
            final Date expires = headers.getDate("Expires");
            final Date date = headers.getDate("Date");
            if (expires != null && date != null) {
                lifetime = expires.getTime() - date.getTime();
            }
        }

        final CacheControl request = requestHeaders.getCacheControl();
        if (request != null) {
            if (request.getMaxAge() != -1) {
                lifetime = Math.min(lifetime, request.getMaxAge() * 1000L);
            }
            if (request.getMinFresh() != -1) {
                age += request.getMinFresh() * 1000L;
            }
            // max-stale is added after the request's max-age has capped the lifetime: a response
            // max-age of 100 and a request max-age of 50 with max-stale 30 give 80 seconds.
            if (request.getMaxStale() != -1 && (response == null || !response.getMustRevalidate())) {
                lifetime += request.getMaxStale() * 1000L;
            }
        }
        // For example, a response with max-age=60 received 30 s ago gives an age of 30000 against
        // 60000, so it is not expired; a request min-fresh=40 raises the age to 70000, so it is
        // expired.
        return age >= lifetime;
    }
}
