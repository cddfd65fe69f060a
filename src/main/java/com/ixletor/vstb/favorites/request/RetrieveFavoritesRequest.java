/*
 * Holds one retrieve-favorites call: only a listener and context, because it carries no item. When
 * run and not cancelled, it starts requestCategory on the scheduler's catalog manager and keeps
 * the returned Cancellable. RetrieveFavoritesResponseHandler later calls fail, or calls
 * notifyRetrieveSucceeded with both lists. Each of these posts a notifier Runnable to callbacks,
 * which calls the listener.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.FavoritesManager;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.List;

public class RetrieveFavoritesRequest extends BaseRequest {
	
	/**
	 * Set once in the static initializer; describe() returns it unchanged because this request has
	 * no item to add.
	 */
	private static final String key;
	
	final FavoritesManager.RetrieveFavoritesListener listener;

	public RetrieveFavoritesRequest(FavoritesManager.RetrieveFavoritesListener listener, Object context) {
		
		super(context);
		this.listener = listener;
	}

	@Override
	public void run() {
	    // A cancelled request skips both the catalog call and any callback.
	    if (!super.cancelled)
	    {
	        if (super.scheduler != null)
	        {
	            super.cancellable = super.scheduler.getCatalogManager().requestCategory(this);
	            if (RetrieveWhatsNewRequest.whatsNewFlag == 0) {
	              return;
	            }
	        }
	        // Reached when no scheduler is attached: the listener gets
	        // GENERAL_LIBRARY_NOT_RUNNING.
	        super.execute(new RetrieveFavoritesFailureNotifier(this));
	    }
	}

	@Override
	public void fail(QPError error, boolean retry) {
		
		// Delivered through RetrieveFavoritesErrorNotifier posted on callbacks, not by calling the
		// listener here.
		super.callbacks.post(new RetrieveFavoritesErrorNotifier(this, error));
	}

	@Override
	public String describe()
    {
        return key;
    }
	
	 // decodes the obfuscated key
	 static
	    {
	        char[] chars = "".toCharArray();
	        int length = chars.length;
	        int i = 0;
	        while (length > i)
	        {
	            int mask;
	            // Each character's mask is picked by i % 5, so five masks repeat along the string
	            // before it is interned.
	            switch (i % 5)
	            {
	            case 0:
	                mask = 2;
	                break;
	            case 1:
	                mask = 75;
	                break;
	            case 2:
	                mask = 53;
	                break;
	            case 3:
	                mask = 101;
	                break;
	            default:
	                mask = 14;
	                break;
	            }
	            chars[i] = (char) (mask ^ chars[i]);
	            i++;
	        }
	        key = new String(chars).intern();
	    }

	    /**
	     * The lists may be the response's own lists or, for response id 2, two new empty
	     * ArrayLists.
	     */
	    public void notifyRetrieveSucceeded(List<CategoryItem> categories, List<ContentItem> contentItems)
	    {
	        super.callbacks.post(new RetrieveFavoritesSucceededNotifier(this, categories, contentItems));
	    }


}
