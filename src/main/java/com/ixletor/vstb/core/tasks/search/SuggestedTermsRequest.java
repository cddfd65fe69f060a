/*
 * Hands itself to the cache2 ContentCache through fetchSuggestions and keeps the returned handle
 * in the inherited cancellable field. The cache reads the query, the fixed request id and the
 * cache size through the getters. It then answers with notifyResults or fail, and both post a
 * Runnable to callbacks that calls the listener.
 */
package com.ixletor.vstb.core.tasks.search;

import com.ixletor.vstb.cache2.ContentCache;
import com.ixletor.vstb.exposed.SearchManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.ArrayList;

/**
 * Retrieves the terms suggested for what the user typed, and those among them that have content.
 */
public class SuggestedTermsRequest extends BaseRequest {

    /** The API type of the suggested terms request. */
    public static final int REQUEST_ID = 81;

    final int cacheSize;
    final String query;
    final SearchManager.GetSuggestedTermsListener listener;

    public SuggestedTermsRequest(int cacheSize, String query, SearchManager.GetSuggestedTermsListener listener, Object context) {
        super(context);
        this.cacheSize = cacheSize;
        this.query = query;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            // A cancelled request makes no fetch and leaves cancellable as it was.
            cancellable = ContentCache.getInstance().fetchSuggestions(this);
        }
    }

    public String getQuery() {
        return query;
    }

    public int getRequestId() {
        return REQUEST_ID;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void notifyResults(final ArrayList<String> suggestedTerms, final ArrayList<String> termsWithContent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // Both lists reach the listener in one call, as the cache gave them.
                listener.onGetSuggestedTermsSucceeded(suggestedTerms, termsWithContent, context);
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // The listener is called without a null check, so this request needs a listener.
                listener.onGetSuggestedTermsFailed(error, context);
            }
        });
    }

    @Override
    public String describe() {
        // For example, the query "ca" describes as "SuggestedTermsRequest ca".
        return SuggestedTermsRequest.class.getSimpleName() + " " + query;
    }
}
