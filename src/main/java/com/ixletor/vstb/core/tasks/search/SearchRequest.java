/*
 * Hands itself to the cache2 ContentCache through fetchSearch and keeps the returned handle in the
 * inherited cancellable field. The cache reads the query and queryParam through the getters. It
 * then answers with notifyResults or fail, and both post a Runnable to callbacks that calls the
 * listener.
 */
package com.ixletor.vstb.core.tasks.search;

import com.ixletor.vstb.cache2.ContentCache;
import com.ixletor.vstb.exposed.SearchManager;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.SearchResultsGroup;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.ArrayList;

/**
 * Searches the catalog for the given terms.
 */
public class SearchRequest extends BaseRequest {

    final String query;
    final int queryParam;
    final SearchManager.SearchListener listener;

    public SearchRequest(String query, int queryParam, SearchManager.SearchListener listener, Object context) {
        super(context);
        this.query = query;
        this.queryParam = queryParam;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            // A cancelled request makes no search and leaves cancellable as it was.
            cancellable = ContentCache.getInstance().fetchSearch(this);
        }
    }

    public String getQuery() {
        return query;
    }

    /**
     * @return the query's parameter, sent as the request's API type
     */
    public int getRequestId() {
        // The value comes back exactly as it was given to the constructor.
        return queryParam;
    }

    public void notifyResults(final ArrayList<CategoryItem> categories, final ArrayList<SearchResultsGroup> results) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // The categories and the grouped results are passed to the listener together, as
                // the cache gave them.
                listener.onSearchSucceeded(categories, results, context);
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // The listener is called without a null check, so this request needs a listener.
                listener.onSearchFailed(error, context);
            }
        });
    }

    @Override
    public String describe() {
        // For example, the query "cats" describes as "SearchRequest cats".
        return SearchRequest.class.getSimpleName() + " " + query;
    }
}
