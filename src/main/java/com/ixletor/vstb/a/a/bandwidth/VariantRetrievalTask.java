/*
 * Fetches the streaming variants of one ContentItem and relays the result to a VariantListener.
 * run creates a VariantRetriever with this task as its listener, so the retriever's success and
 * failure calls arrive in onVariantsRetrievalSucceeded and onVariantRetrievalFailed here. Each of
 * those, like fail, posts a runnable to callbacks that calls the outer variantListener, so results
 * reach it through the poster rather than from the retriever directly.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.StreamingVariant;
import com.ixletor.vstb.hidden.internal.VariantListener;
import com.ixletor.vstb.service.media.variant.VariantRetriever;

import java.util.ArrayList;

public class VariantRetrievalTask extends BaseRequest implements VariantListener {

    private final ContentItem contentItem;
    /**
     * The outer listener. The task itself is the listener handed to VariantRetriever, and the
     * three variant runnables read this field.
     */
    final VariantListener variantListener;
    private static final String encodedStrings = decode("");

    public VariantRetrievalTask(ContentItem contentItem, final VariantListener listener, Object context) {
        super(context);
        this.contentItem = contentItem;
        variantListener = listener;

    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public String describe() {
        // String concatenation uses the ContentItem's toString, and a null item appears as the
        // text null.
        return encodedStrings + contentItem;
    }

    @Override
    public void run() {
        // A cancelled task never creates a retriever, so no listener callback follows.
        if (cancelled) {
            return;
        }

        VariantRetriever variantRetriever = new VariantRetriever(contentItem, this);
        variantRetriever.retrieve(getContext());
    }

    @Override
    public void fail(final QPError error, boolean shouldReportAnalytic) {
        // Only the listener is notified here; nothing is logged, whatever shouldReportAnalytic
        // says.
        callbacks.post(new VariantRetrievalFailedRunnable(this, error));
    }

    @Override
    public void onVariantRetrievalFailed(final QPError error, final Object requestId) {
        callbacks.post(new VariantRetrievalFailedWithIdRunnable(this, error, requestId));
    }

    @Override
    public void onVariantsRetrievalSucceeded(final ArrayList<StreamingVariant> variants, final Object requestId) {
        callbacks.post(new VariantsRetrievedRunnable(this, variants, requestId));
    }

}
