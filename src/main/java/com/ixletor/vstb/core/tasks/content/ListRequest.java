/*
 * run removes the item through ContentCache.removeItem, then passes this request to
 * handleListRequest, in that order on the same thread. The outcome comes back through finish or
 * fail. Both post a Runnable to callbacks and call the listener only when one was given.
 */
package com.ixletor.vstb.core.tasks.content;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

/**
 * Removes a content item from the device, then lets the {@link ContentCache} refresh its list.
 */
public class ListRequest extends BaseRequest {

    final ContentItem item;
    final UserContentManager.RemoveContentItemListener listener;

    public ListRequest(ContentItem item, UserContentManager.RemoveContentItemListener listener, Object context) {
        super(context);
        this.item = item;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            // The removal comes first, so the list handling runs after the item has been removed.
            ContentCache.getInstance().removeItem(item);
            ContentCache.getInstance().handleListRequest(this);
        }
    }

    /**
     * @return the list request that goes with this removal; none
     */
    public ContentListCallback getCallback() {
        // This always returns null, so callers must handle the case of no paired list request.
        return null;
    }

    public void finish() {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemoveContentItemSucceeded(context);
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
                    listener.onRemoveContentItemFailed(error, context);
                }
            }
        });
    }

    @Override
    public String describe() {
        return ListRequest.class.getSimpleName() + " " + item;
    }
}
