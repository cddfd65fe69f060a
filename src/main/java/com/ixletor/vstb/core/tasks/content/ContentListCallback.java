/*
 * Hands itself to the ContentCache singleton, which answers by calling complete with the items or
 * fail with an error. Both post a Runnable to callbacks, so the listener is called from that
 * posted work. Both skip the call when no listener was given.
 */
package com.ixletor.vstb.core.tasks.content;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.ArrayList;

/**
 * Retrieves the content items available on the device from the {@link ContentCache}.
 */
public class ContentListCallback extends BaseRequest {

    final UserContentManager.GetAvailableContentItemsListener listener;

    public ContentListCallback(UserContentManager.GetAvailableContentItemsListener listener, Object context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void run() {
        // A cancelled request never reaches the cache, so neither complete nor fail is called.
        if (!cancelled) {
            ContentCache.getInstance().fetchItems(this);
        }
    }

    /**
     * The list is passed to the listener as given, without being copied here.
     */
    public void complete(final ArrayList<ContentItem> items) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetAvailableContentItemsSucceeded(items, context);
                }
            }
        });
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetAvailableContentItemsFailed(error, context);
                }
            }
        });
    }

    @Override
    public String describe() {
        return ContentListCallback.class.getSimpleName();
    }
}
