/*
 * Holds one remove-favorite call: the CatalogItem to drop, plus the listener and context. When run
 * and not cancelled, it starts requestItem on the scheduler's catalog manager and keeps the
 * returned Cancellable. RemoveFavoriteResponseHandler later calls fail or notifyRemoveSucceeded.
 * Each of these posts a notifier Runnable to callbacks, and the notifier calls the listener.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.FavoritesManager;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

public class RemoveFavoriteRequest extends BaseRequest {
	
	/**
	 * Built once in the static block and put in front of the catalog item in describe().
	 */
	private static final String keyPrefix;
	
	final CatalogItem catalogItem;
	final FavoritesManager.RemoveFavoriteListener listener;

	public RemoveFavoriteRequest(CatalogItem catalogItem,
		FavoritesManager.RemoveFavoriteListener listener, Object context)
	{
		super(context);
		this.catalogItem = catalogItem;
		this.listener = listener;
	}

	@Override
	public void run() {
	    // A request cancelled before running produces no callback of any kind.
	    if (!super.cancelled)
	    {
	        if (super.scheduler != null)
	        {
	            super.cancellable = super.scheduler.getCatalogManager().requestItem(this);
	            if (RetrieveWhatsNewRequest.whatsNewFlag == 0) {
	              return;
	            }
	        }
	        // Reached when no scheduler is attached: the listener is told
	        // GENERAL_LIBRARY_NOT_RUNNING.
	        super.execute(new RemoveFavoriteFailureNotifier(this));
	    }		
	}

	@Override
	public void fail(QPError error, boolean retry)
	    {
	        // The error goes to the listener through RemoveFavoriteErrorNotifier posted on
	        // callbacks.
	        super.callbacks.post(new RemoveFavoriteErrorNotifier(this, error));
	    }

	@Override
	public String describe()
	    {
	        // Concatenation uses catalogItem's toString; a null item appears as "null".
	        return keyPrefix + catalogItem;
	    }
	
    // decodes the obfuscated key prefix
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        while (length > i)
        {
            int key;
            // The key cycles through five values by position (i % 5) before the result is
            // interned.
            switch (i % 5)
            {
            case 0:
                key = 40;
                break;
            case 1:
                key = 109;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 78;
                break;
            default:
                key = 102;
                break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        }
        keyPrefix = new String(chars).intern();
    }

    public CatalogItem getCatalogItem()
	    {
	        return catalogItem;
	    }

    /**
     * Invoked by RemoveFavoriteResponseHandler once the response has been released.
     */
    public void notifyRemoveSucceeded()
    {
    	super.callbacks.post(new RemoveFavoriteSucceededNotifier(this));
    }
}
