/*
 * Carries one request for a category's contents from submission to the listener. run submits the
 * request to the session's configuration manager, and succeed or fail later queue a notifier on
 * the inherited callback queue that calls contentsListener. As with the details request, a missing
 * session or a nonzero CatalogItemImageRequest.successCount makes run queue a not-running failure.
 * succeed also flips the shared BaseRequest.loggingEnabled when that counter is nonzero, and
 * CatalogItemImageRequest.succeed only raises the counter while that flag is set.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.CatalogBrowser;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.service.event.reporting.EventReporter;

import java.util.ArrayList;

public class CategoryItemContentsRequest extends BaseRequest {

    /**
     * Read directly by the contents notifiers through package access.
     */
    final CatalogBrowser.RetrieveCategoryItemContentsListener contentsListener;
    final CategoryItem categoryItem;

    /**
     * A category item contents request has the following members:
     * 
     * @param categoryItem
     *            The category item to retrieve the contents for
     * @param contentsListener
     *            The listener to call when the contents have been retrieved.
     * @param context
     *            An opaque context for the convenience of applications.
     */
    public CategoryItemContentsRequest(CategoryItem categoryItem, CatalogBrowser.RetrieveCategoryItemContentsListener contentsListener, Object context) {
        super(context);
        this.categoryItem = categoryItem;
        this.contentsListener = contentsListener;
    }

    @Override
    public void run() {
        // A cancelled request returns without submitting or queuing anything.
        if (!cancelled) {
            if (scheduler != null) {
                // The handle is kept so that cancel() can stop the submitted operation.
                cancellable = scheduler.getConfigManager().submit(this);
                // The counter belongs to CatalogItemImageRequest and is shared by all requests;
                // any nonzero value sends control on to the not-running failure.
                if (CatalogItemImageRequest.successCount == 0) {
                    return;
                }
            }
            // Also reached when scheduler is null; execute replaces the stored handle with a fresh
            // CancellableTask before queuing the notifier.
            execute(new ContentsFailureNotifier(this));
        }
    }

    @Override
    public void fail(QPError e, boolean eventReport) {
        // The listener is notified regardless of eventReport; only the event report below depends
        // on it.
        callbacks.post(new ContentsErrorNotifier(this, e));
        if (eventReport) {
            EventReporter.getInstance().reportError(strings[3], e);
        }
    }

    /**
     * @return the categoryItem
     */
    public CategoryItem getCategoryItem() {
        return categoryItem;
    }

    @Override
    public String describe() {
        // The category is appended through its string form after strings[0].
        return strings[0] + categoryItem;
    }

    public void succeed(ArrayList<CatalogItem> contents) {
        // The counter is read before anything is posted, so the flag flip below depends on its
        // value at entry.
        int successCount = CatalogItemImageRequest.successCount;
        callbacks.post(new ContentsSuccessNotifier(this, contents));
        // contents and categoryItem must be non-null here, or a NullPointerException is thrown
        // after the success notifier is already queued.
        EventReporter.getInstance().reportEvent(strings[1], contents.size() + strings[2] + categoryItem.getContextPathsAsString());
        // Each success with a nonzero counter toggles the flag, so two such successes leave it as
        // it was.
        if (successCount != 0) {
            BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
        }
    }

    /** Reverses the XOR obfuscation of the string table. */
    private static String decode(String encoded) {
        // Same positional XOR as the details request, with keys 20, 5, 80, 82 and 8 for positions
        // 0 to 4 modulo 5.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    /**
     * describe uses index 0, succeed indexes 1 and 2, and fail index 3.
     */
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };

}
