/*
 * Passes itself to the ContentCache singleton, which reads the offset through getType and the
 * order flag through isRefresh. The cache then answers with complete or fail. Both post a Runnable
 * to callbacks and call the listener only when one was given, so a request without a listener does
 * its work silently.
 */
package com.ixletor.vstb.core.tasks.content;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.ArrayList;

/**
 * Retrieves the player's history from an offset, optionally newest first.
 */
public class EntitlementRequest extends BaseRequest {

    final int offset;
    final boolean reverse;
    final UserContentManager.GetPlayerHistoryListener listener;

    public EntitlementRequest(int offset, boolean reverse, UserContentManager.GetPlayerHistoryListener listener, Object context) {
        super(context);
        this.offset = offset;
        this.reverse = reverse;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            // A cancelled request never reaches the cache, so no callback follows.
            ContentCache.getInstance().handleEntitlementRequest(this);
        }
    }

    /**
     * @return the offset in the history
     */
    public int getType() {
        // Despite its name, this returns the stored offset unchanged.
        return offset;
    }

    /**
     * @return true for the newest entries first
     */
    public boolean isRefresh() {
        // This returns the stored order flag as given to the constructor.
        return reverse;
    }

    public void complete(final ArrayList<ContentItem> items) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPlayerHistorySucceeded(items, context);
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
                    listener.onGetPlayerHistoryFailed(error, context);
                }
            }
        });
    }

    @Override
    public String describe() {
        // For example, an offset of 20 describes as "EntitlementRequest 20".
        return EntitlementRequest.class.getSimpleName() + " " + offset;
    }
}
