package com.ixletor.vstb.task.callback;

import android.graphics.Bitmap;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.CatalogBrowser;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.service.event.reporting.EventReporter;

public class CatalogItemImageRequest extends BaseRequest {

    /** The image retrieval listener. */
    final CatalogBrowser.RetrieveCatalogItemImageListener imageListener;

    /** The catalog item to retrieve the image for. */
    volatile CatalogItem catalogItem;

    /** Counter bumped on success while the shared flag is set. */
    static public int successCount = 0;

    /**
     * An image retrieval request has the following members:
     * 
     * 
     * @param catalogItem
     *            The catalog item from which the image is requested.
     * @param imageListener
     *            Called asynchronously when the library either succeeds or fails getting the image.
     * @param context
     *            An opaque context for the convenience of applications.
     */
    public CatalogItemImageRequest(CatalogItem catalogItem, CatalogBrowser.RetrieveCatalogItemImageListener imageListener, Object context) {
        super(context);
        this.catalogItem = catalogItem;
        this.imageListener = imageListener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            if (scheduler != null) {
                cancellable = scheduler.getConfigManager().submit(this);
                if (successCount == 0) {
                    return;
                }
            }
            execute(new ImageFailureNotifier(this));
        }
    }

    @Override
    public void fail(QPError e, boolean eventReport) {
        callbacks.post(new ImageErrorNotifier(this, e));
        if (eventReport) {
            EventReporter.getInstance().reportError(strings[1], e);
        }
    }

    /**
     * @param catalogItem
     *            the catalogItem to set
     */
    public void setCatalogItem(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }

    /**
     * @return the catalogItem
     */
    public CatalogItem getCatalogItem() {
        return catalogItem;
    }

    public void succeed(Bitmap b) {
        int start = successCount;
        callbacks.post(new ImageSuccessNotifier(this, b));
        EventReporter.getInstance().reportEvent(strings[3], strings[2] + catalogItem.getId());
        if (BaseRequest.loggingEnabled) {
            start++;
            successCount = start;
        }
    }

    @Override
    public String describe() {
        return strings[0] + catalogItem;
    }

    /** Reverses the XOR obfuscation of the string table. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };
}
