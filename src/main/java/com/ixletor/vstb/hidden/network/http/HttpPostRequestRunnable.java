/*
 * Base for POST requests; it passes no key, so each request's id is always a fresh random UUID,
 * and subclasses only decide how to convert the body.
 */
package com.ixletor.vstb.hidden.network.http;

import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;

import org.apache.http.HttpEntity;

/**
 * POSTs an entity to a URL.
 *
 * @param <T> the type the answer's body is converted to
 */
public abstract class HttpPostRequestRunnable<T> extends HttpRequestRunnable<T> {

    protected HttpPostRequestRunnable(String url, HttpEntity entity, IRunnableResultsListener<T> listener) {
        super(url, entity, listener, null);
    }
}
