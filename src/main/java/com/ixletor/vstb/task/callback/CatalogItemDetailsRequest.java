/*
 * Carries one request for a catalog item's details from submission to the listener. run hands the
 * request to the session's configuration manager, and succeed or fail later queue a notifier on
 * the inherited callback queue, which calls detailsListener with the caller's context. When there
 * is no session, or the shared CatalogItemImageRequest.successCount is nonzero, run also queues a
 * notifier that reports the library as not running.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.CatalogBrowser;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.service.event.reporting.EventReporter;

public class CatalogItemDetailsRequest extends BaseRequest {

    /**
     * Read directly by the details notifiers through package access, so each notifier calls back
     * the listener given to this request.
     */
    final CatalogBrowser.RetrieveCatalogItemDetailsListener detailsListener;
    final CatalogItem catalogItem;

    /**
     * A catalog item details request has the following members:
     *
     * @param catalogItem
     *            The catalog item to retrieve the details for
     * @param detailsListener
     *            The listener to call when the details have been retrieved.
     * @param context
     *            An opaque context for the convenience of applications.
     */
    public CatalogItemDetailsRequest(CatalogItem catalogItem, CatalogBrowser.RetrieveCatalogItemDetailsListener detailsListener, Object context) {
        super(context);
        this.catalogItem = catalogItem;
        this.detailsListener = detailsListener;
    }

    @Override
    public void run() {
        // A cancelled request returns at once, so no submission is made and no callback is queued.
        if (!cancelled) {
            if (scheduler != null) {
                // Storing the returned handle lets cancel() stop the submitted operation.
                cancellable = scheduler.getConfigManager().submit(this);
                // With successCount at zero the submission stands alone; otherwise control falls
                // through, and execute replaces the stored handle with a fresh CancellableTask and
                // queues a not-running failure after the submission was already made.
                if (CatalogItemImageRequest.successCount == 0) {
                    return;
                }
            }
            // Also reached when scheduler is null, so without a session the listener receives the
            // GENERAL_LIBRARY_NOT_RUNNING error.
            execute(new DetailsFailureNotifier(this));
        }
    }

    @Override
    public void fail(QPError e, boolean eventReport) {
        // The error notifier is queued before any reporting, so the listener is told of the
        // failure whether or not an event is sent.
        callbacks.post(new DetailsErrorNotifier(this, e));
        if (eventReport) {
            // Only when eventReport is true is the error also passed to the EventReporter, tagged
            // with strings[1].
            EventReporter.getInstance().reportError(strings[1], e);
        }
    }

    /**
     * @return the catalogItem
     */
    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void succeed(CatalogItem catalogItem) {
        callbacks.post(new DetailsSuccessNotifier(this, catalogItem));
        // catalogItem here is the parameter, which shadows the field; it must be non-null or getId
        // throws a NullPointerException after the success notifier has already been queued.
        EventReporter.getInstance().reportEvent(strings[2], strings[3] + catalogItem.getId());
    }

    @Override
    public String describe() {
        // The item is appended through its string form, so a null item is not an error here.
        return strings[0] + catalogItem;
    }

    /** Reverses the XOR obfuscation of the string table. */
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so positions 0, 5
        // and 10 share key 48 and positions 1 and 6 share key 12; running the same pass twice
        // returns the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Built once when the class loads; describe uses index 0, fail index 1 and succeed indexes 2
     * and 3.
     */
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };
}
