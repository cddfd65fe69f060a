/*
 * Holds one add-favorite call: the CatalogItem, two flags, and the listener and context to report
 * back to. When run and not cancelled, it asks the scheduler's catalog manager to start
 * requestCatalog and keeps the returned Cancellable. AddFavoriteResponseHandler later calls fail
 * or notifyAddSucceeded. Neither calls the listener directly: each posts a notifier Runnable to
 * callbacks, and the notifier calls the listener.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.FavoritesManager;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

public class AddFavoriteRequest extends BaseRequest {
	
	/**
	 * Set once by the static initializer and put in front of the catalog item in describe().
	 */
	private static final String keyPrefix;
	
	final CatalogItem catalogItem;
	/**
	 * Exposed through getForceRefresh; run itself never reads this flag.
	 */
	final boolean forceRefresh;
	/**
	 * Exposed through getCached; run itself never reads this flag.
	 */
	final boolean cached;
	final FavoritesManager.AddFavoriteListener listener;
	
	public AddFavoriteRequest(CatalogItem catalogItem, boolean forceRefresh,
            boolean cached, FavoritesManager.AddFavoriteListener listener, Object context)
    {
		super(context);
		int whatsNewFlag = RetrieveWhatsNewRequest.whatsNewFlag;
	        this.catalogItem = catalogItem;
	        this.forceRefresh = forceRefresh;
	        this.cached = cached;
	        this.listener = listener;
	        if (whatsNewFlag != 0) {
	         BaseRequest.loggingEnabled = !BaseRequest.loggingEnabled;
	        }
    }

	@Override
	public void run() {
        // A request cancelled before it runs does nothing, not even a failure callback.
        if (!super.cancelled)
        {
            if (super.scheduler != null)
            {
                super.cancellable = super.scheduler.getCatalogManager().requestCatalog(this);
                if (RetrieveWhatsNewRequest.whatsNewFlag == 0) {
                  return;
                }
            }
            // Reached when no scheduler is attached: AddFavoriteFailureNotifier tells the listener
            // GENERAL_LIBRARY_NOT_RUNNING.
            super.execute(new AddFavoriteFailureNotifier(this));
        }		
	}
	
	@Override
	public void fail(QPError error, boolean retry)
	    {
	        // The error is wrapped in AddFavoriteErrorNotifier and posted to callbacks, not passed
	        // to the listener in this call.
	        super.callbacks.post(new AddFavoriteErrorNotifier(this, error));
	    }

	 @Override
	public String describe()
	    {
	        // String concatenation uses the item's toString; a null catalogItem appears as "null"
	        // instead of throwing.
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
	            // Each character is XORed with one of five keys picked by i % 5, and the result is
	            // interned into the final field.
	            switch (i % 5)
	            {
	            case 0:
	                key = 95;
	                break;
	            case 1:
	                key = 35;
	                break;
	            case 2:
	                key = 68;
	                break;
	            case 3:
	                key = 74;
	                break;
	            default:
	                key = 74;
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

	    public boolean getForceRefresh()
	    {
	        return forceRefresh;
	    }

	    public boolean getCached()
	    {
	        return cached;
	    }

	    /**
	     * Called by AddFavoriteResponseHandler after it has released the response; the posted
	     * notifier calls onAddFavoriteSucceeded with the context.
	     */
	    public void notifyAddSucceeded()
	    {
	        super.callbacks.post(new AddFavoriteSucceededNotifier(this));
	    }

}
