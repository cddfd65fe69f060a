/*
 * Hands itself to the cache2 ContentCache and keeps the handle it returns in the inherited
 * cancellable field. The cache reads the fixed request id and the requested cache size through the
 * getters. It then answers with notifyLoaded or fail, and both post a Runnable to callbacks that
 * calls the listener.
 */
package com.ixletor.vstb.core.tasks.search;

import com.ixletor.vstb.cache2.ContentCache;
import com.ixletor.vstb.exposed.SearchManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

/**
 * Loads the suggested search terms into the cache.
 */
public class PopulateSuggestedTermsCacheRequest extends BaseRequest {

    /** The API type of the request that loads the suggested terms. */
    public static final int REQUEST_ID = 80;

    final int cacheSize;
    final SearchManager.PopulateSuggestedTermsCacheListener listener;

    public PopulateSuggestedTermsCacheRequest(int cacheSize, SearchManager.PopulateSuggestedTermsCacheListener listener,
            Object context) {
        super(context);
        this.cacheSize = cacheSize;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            // The handle returned by the cache is kept in cancellable; a cancelled request makes
            // no fetch and leaves that field unchanged.
            cancellable = ContentCache.getInstance().fetchItems(this);
        }
    }

    public int getRequestId() {
        return REQUEST_ID;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void notifyLoaded() {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                // The listener is called without a null check, so this request needs a listener.
                listener.onPopulateSuggestedTermsCacheSucceeded(context);
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onPopulateSuggestedTermsCacheFailed(error, context);
            }
        });
    }

    @Override
    public String describe() {
        // For example, a cache size of 100 describes as "PopulateSuggestedTermsCacheRequest 100".
        return PopulateSuggestedTermsCacheRequest.class.getSimpleName() + " " + cacheSize;
    }
}
