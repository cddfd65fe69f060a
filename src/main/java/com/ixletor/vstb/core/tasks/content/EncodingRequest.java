/*
 * Passes itself to the ContentCache singleton, which reads the item and its type through the
 * getters. The cache then answers with complete or fail. Both post a Runnable to callbacks and
 * call the listener only when one was given. The request is its own tag, so the cache can identify
 * it by that object.
 */
package com.ixletor.vstb.core.tasks.content;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

/**
 * Retrieves the encoding of a content item: the stored one for a downloaded item, or one prepared
 * for streaming.
 */
public class EncodingRequest extends BaseRequest {

    final ContentItem item;
    final int maxEncodingAgeHours;
    final UserContentManager.GetContentEncodingListener listener;

    public EncodingRequest(ContentItem item, int maxEncodingAgeHours, UserContentManager.GetContentEncodingListener listener,
            Object context) {
        super(context);
        this.item = item;
        this.maxEncodingAgeHours = maxEncodingAgeHours;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A cancelled request never reaches the cache, so the listener is never called.
        if (!cancelled) {
            ContentCache.getInstance().handleEncodingRequest(this);
        }
    }

    public ContentItem getItem() {
        return item;
    }

    /**
     * @return the type of the item, which decides where its encoding comes from
     */
    public int getEncodingType() {
        // This reads the item each time it is called, so a null item throws here.
        return item.getType();
    }

    public Object getTag() {
        // Returning the request itself makes the tag identical to the request object.
        return this;
    }

    public void complete(final ContentEncoding encoding) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The encoding is handed over as the cache gave it, and may be null if the
                    // cache passes null.
                    listener.onGetContentEncodingSucceeded(encoding, context);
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
                    listener.onGetContentEncodingFailed(error, context);
                }
            }
        });
    }

    @Override
    public String describe() {
        // For example, this gives "EncodingRequest " followed by the item's own text.
        return EncodingRequest.class.getSimpleName() + " " + item;
    }
}
