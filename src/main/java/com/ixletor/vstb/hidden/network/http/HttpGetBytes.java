/*
 * Fetches a URL with a GET and reports the raw body unchanged; passing no entity to the base class
 * is what makes its run skip the POST branch.
 */
package com.ixletor.vstb.hidden.network.http;

import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;

/**
 * GETs a URL and hands the body's bytes to the listener.
 */
public class HttpGetBytes extends HttpRequestRunnable<byte[]> {

    public HttpGetBytes(String url, IRunnableResultsListener<byte[]> listener) {
        // A null key makes the base class give the request a random UUID as its id.
        this(url, listener, null);
    }

    public HttpGetBytes(String url, IRunnableResultsListener<byte[]> listener, Object key) {
        super(url, null, listener, key);
    }

    @Override
    protected byte[] convert(byte[] body) {
        return body;
    }
}
