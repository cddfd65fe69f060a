/*
 * Holds one what's-new call: a Calendar, plus the listener and context. When run and not
 * cancelled, it starts requestContent on the scheduler's catalog manager and keeps the returned
 * Cancellable. RetrieveWhatsNewResponseHandler later calls fail or notifyWhatsNewSucceeded, and
 * each of these posts a notifier to callbacks. Its public static whatsNewFlag is read by all four
 * request classes.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.FavoritesManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;

import java.util.Calendar;
import java.util.List;

public class RetrieveWhatsNewRequest extends BaseRequest {
	
	/**
	 * Read in run by each of the four request classes and in AddFavoriteRequest's constructor; as
	 * a static int it starts at 0.
	 */
	public static int whatsNewFlag;
	private static final String key;
	
	/**
	 * getCalendar returns this same Calendar object, so changes made by the caller are visible
	 * through the request.
	 */
	final Calendar calendar;
	final FavoritesManager.RetrieveWhatsNewListener listener;

	public RetrieveWhatsNewRequest(Calendar calendar,FavoritesManager.RetrieveWhatsNewListener listener, Object context) {
		super(context);
		this.calendar = calendar;
		this.listener = listener;
	}

	@Override
	public void run() {
		// A cancelled request makes no catalog call and sends no callback.
		if (!super.cancelled)
        {
            if (super.scheduler != null)
            {
                super.cancellable = super.scheduler.getCatalogManager().requestContent(this);
                if (whatsNewFlag == 0) {
                  return;
                }
            }
            // Reached when no scheduler is attached: the listener is told
            // GENERAL_LIBRARY_NOT_RUNNING.
            super.execute(new RetrieveWhatsNewFailureNotifier(this));
        }
		
	}

	@Override
	public void fail(QPError error, boolean retry) {
		// Posted as RetrieveWhatsNewErrorNotifier on callbacks, not called on the listener
		// directly.
		super.callbacks.post(new RetrieveWhatsNewErrorNotifier(this, error));
	}

	@Override
	public String describe() {
		return key;
	}
	
	public Calendar getCalendar()
    {
        return calendar;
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
	            // The mask is chosen by position modulo 5, and the result is interned into the
	            // final key field.
	            switch (i % 5)
	            {
	            case 0:
	                mask = 20;
	                break;
	            case 1:
	                mask = 69;
	                break;
	            case 2:
	                mask = 21;
	                break;
	            case 3:
	                mask = 30;
	                break;
	            default:
	                mask = 8;
	                break;
	            }
	            chars[i] = (char) (mask ^ chars[i]);
	            i++;
	        }
	        key = new String(chars).intern();
	    }

	/**
	 * Receives either the response's content items or, for response id 2, a new empty ArrayList.
	 */
	public void notifyWhatsNewSucceeded(List<ContentItem> contentItems){
		 super.callbacks.post(new RetrieveWhatsNewSucceededNotifier(this, contentItems));
	}
}
