/*
 * Posts an entity and decodes the answer's bytes into text.
 */
package com.ixletor.vstb.hidden.network.http;

import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;

import org.apache.http.HttpEntity;

import java.nio.charset.Charset;

/**
 * POSTs an entity and hands the answer's body to the listener as a UTF-8 string.
 */
public class HttpPostString extends HttpPostRequestRunnable<String> {

    /**
     * Looked up once; the body is always decoded as UTF-8, whatever charset the answer declares.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public HttpPostString(String url, HttpEntity entity, IRunnableResultsListener<String> listener) {
        super(url, entity, listener);
    }

    @Override
    protected String convert(byte[] body) {
        return new String(body, UTF_8);
    }
}
