/*
 * Resolves a catalog item's full record through a background fetch so that its icon URL is known,
 * and turns each outcome into an AnalyticsReporter event. requestIcon starts the fetch and keeps
 * the returned handle so that cancel can abort it. The three handler methods each use their last
 * argument as the target in the reports they send. A successful parse with an icon URL is reported
 * through onItemResolved with the new item, and every other outcome goes to onItemError against
 * the original item.
 */
package com.ixletor.vstb.icons;

import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * A package-private {@link ActionHandler} responsible for handling the response of an
 * item/catalog request and sending the info to the {@link AnalyticsReporter}.
 * The result could be a successful parse of the item from the response or an
 * invalid parse of the item from the response or an error response.
 * </p>
 * 
 */
class IconResolveCallback implements ActionHandler, Cancellable
{
    private static final String[] STRINGS;
    private static final String logTag = IconResolveCallback.class.getSimpleName();

    static
    {
        // Strings are stored XOR-masked and unmasked once when the class loads
        String[] masked = { "", "", "", "", "", "" };
        String[] strings = new String[masked.length];
        for (int n = 0; n < masked.length; n++)
        {
            char[] chars = masked[n].toCharArray();
            int position = 0;
            while (position < chars.length)
            {
                int key;
                switch (position % 5)
                {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            }
            strings[n] = new String(chars).intern();
        }
        STRINGS = strings;
    }

    /**
     * Every error report uses this original item, even after a successful parse has produced a new
     * one.
     */
    private CatalogItem item;
    /**
     * This stays null until requestIcon starts a fetch. It also stays null for an item that is
     * neither a category nor content, and cancel then does nothing.
     */
    private Cancellable pendingRequest;

    public IconResolveCallback(CatalogItem item)
    {
        this.item = item;
        this.pendingRequest = null;
    }

    public void requestIcon(Object target)
    {
        // Both branches make the same call, and the cast selects the matching fetchBackground
        // overload. Any other item type fails at once without sending a request.
        if (item instanceof CategoryItem)
        {
            pendingRequest = RequestManager.getInstance().fetchBackground((CategoryItem) item, target, this, STRINGS[3]);
        }
        else if (item instanceof ContentItem)
        {
            pendingRequest = RequestManager.getInstance().fetchBackground((ContentItem) item, target, this, STRINGS[3]);
        }
        else
        {
            QPError error = QPErrorFactory.getQPErrorFromCode(QPError.CB_INVALID_CATALOG_ITEM);
            AnalyticsReporter.getInstance().onItemError(item, error, target);
        }
    }

    @Override
    public void onActionError(int i, QPError qpError, Object o)
    {
        AnalyticsReporter.getInstance().onItemError(item, qpError, o);
    }

    @Override
    public void onActionSucceeded(int i, ContentResponse contentResponse, Object o)
    {
        try
        {
            JSONArray items = contentResponse.getItems();
            // Only the first element is used. An empty array throws, and the catch below reports
            // it as an unavailable image.
            JSONObject contentInJSON = items.getJSONObject(0);
            CatalogItem updatedItem = null;
            // If original item is category
            if (item instanceof CategoryItem)
            {
                updatedItem = CategoryItemParser.parseCategory(contentInJSON);
            }
            else
            {
                updatedItem = CategoryItemParser.parseContent(contentInJSON);
            }

            // A null and an empty icon URL are treated alike: both are reported as
            // CB_IMAGE_NOT_AVAILABLE instead of resolved. A null updatedItem throws here and is
            // handled by the catch.
            if(updatedItem.getIconUrl()==null || updatedItem.getIconUrl().length() == 0)
            {
                QPError error = QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_NOT_AVAILABLE, STRINGS[1] + o + STRINGS[2] + contentResponse.getDecodedKey()
                        + "");
                AnalyticsReporter.getInstance().onItemError(item, error, o);
            }
            else
                AnalyticsReporter.getInstance().onItemResolved(updatedItem, o);
        }
        catch (Exception e)
        {
            // Unparseable item
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[0] + item, e);
            QPError error = QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_NOT_AVAILABLE, STRINGS[1] + o + STRINGS[2] + contentResponse.getDecodedKey() + "");
            AnalyticsReporter.getInstance().onItemError(item, error, o);
        }
        // Release runs after both the normal path and the catch path, so the decoded key can still
        // be read for the error messages above.
        contentResponse.release();
    }

    @Override
    public void onActionFailed(int i, ContentResponse contentResponse, Object o)
    {
        // The id and decoded key are read before release because they are still needed after it.
        int reasonCode = contentResponse.getId();
        String reason = contentResponse.getDecodedKey();

        contentResponse.release();

        // Ids 6 and 2 are reported as an invalid catalog item. Any other id is reported as an
        // unknown error whose message includes that id.
        if (reasonCode == 6 || reasonCode == 2)
        { 
            QPError error = QPErrorFactory.getQPErrorFromCode(QPError.CB_INVALID_CATALOG_ITEM, STRINGS[1] + o + STRINGS[2] + reason + "");
            AnalyticsReporter.getInstance().onItemError(item, error, o);
        }
        else
        {
            QPError error = null;
            error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR, STRINGS[4] + reasonCode + STRINGS[5] + o + STRINGS[2] + reason + "");
            AnalyticsReporter.getInstance().onItemError(item, error, o);
        }
    }

    @Override
    public void cancel()
    {
        // Forwards the cancel to the pending request if one was started. Calling it before
        // requestIcon does nothing.
        if (pendingRequest != null)
            pendingRequest.cancel();
    }
}
