/*
 * Adds no behaviour to HttpPostString: the constructor hands the URL, request body entity and
 * string-result listener straight to the superclass.
 */
package com.ixletor.vstb.eventlogger.hidden.network;

import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.network.http.HttpPostString;

import org.apache.http.HttpEntity;

/**
 * Subclass of HttpPostString
 */
public class HttpEventLogRequest extends HttpPostString{

    public HttpEventLogRequest(String url, HttpEntity entity, IRunnableResultsListener<String> listener) {
        super(url, entity, listener);
    }

}
