/*
 * Runs on the timer that ContentCache.startTimer creates, firing first after the given delay and
 * then every 21,600,000 ms (60 × 60 × 1000 × 6, six hours). Each run checks connectivity and the
 * library's pause state. If both allow, it resends the cache's last remembered items request
 * through RequestManager with the cache as handler, so the response comes back to
 * ContentCache.onActionSucceeded.
 */
package com.ixletor.vstb.cache2;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.TimerTask;

/**
 * Timer task that replays the last items request while the device is
 * connected and the library is not paused.
 */
class RefreshTask extends TimerTask {
	
	/** Encoded strings, decoded once when the class loads. */
	private final static String[] STRINGS;
	static {
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each character is XORed with a key character chosen by its index modulo 5, so index 7
		// uses the key for case 2; interning shares the resulting strings.
		for (int i = 0; i < encoded.length; i++)
		{
			char[] ac = encoded[i].toCharArray();
			for (int j = 0; j < ac.length; j++)
			{
				char c2;
				switch (j % 5)
				{
				case 0:
					c2 = '\b';
					break;
				case 1:
					c2 = 'K';
					break;
				case 2:
					c2 = 'W';
					break;
				case 3:
					c2 = 'k';
					break;
				default:
					c2 = 'k';
					break;
				}
				ac[j] = (char)(ac[j] ^ c2);
			}
			decoded[i] = (new String(ac)).intern();
		}
		STRINGS = decoded;
	}
    
    /** The cache. */
    final ContentCache cache;
    
    /**
     * Instantiates a new refresh task.
     * 
     * @param cache
     *            the cache
     */
    private RefreshTask(ContentCache cache) {
        super();
        this.cache = cache;
    }
    
    /**
     * ContentCache calls this package-private constructor; the marker argument is ignored and only
     * selects this overload, and ContentCache passes null.
     */
    RefreshTask(ContentCache cache, ConstructorMarker marker) {
        this(cache);
    }
    
	// -------------------------------------------------------------------------
	// Runnable Implementation
	// -------------------------------------------------------------------------
    
    /**
     * @see TimerTask#run()
     */
    @Override
    public void run() {
		boolean shortCircuit = ContentCache.shortCircuit;
        LibraryLogger.log(ContentCache.TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[0], Thread.currentThread());
        // An offline or paused run returns without fetching, and the timer tries again at the next
        // period.
        if (!ConnectivityRegistry.getInstance().isConnected()) {
            LibraryLogger.log(ContentCache.TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3]);
            return;
        }
        
        if (LibraryService.getInstance().isPaused()) {
            LibraryLogger.log(ContentCache.TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1]);
            return;
        }
		
        // The field is null until ContentCache.fetchItems stores a request, and it is read again
        // at each later use rather than held in a local.
        if (cache.pendingRequest != null)
        {
        	int id = cache.pendingRequest.getRequestId();
        	LibraryLogger.log(ContentCache.TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[4]);
    		RequestManager.getInstance().fetch(id, cache.pendingRequest, cache, STRINGS[2]);
        }
		
		// Only when BaseRequest.loggingEnabled is set, the local copy taken at the start is
		// inverted and written back to ContentCache.shortCircuit.
		if (BaseRequest.loggingEnabled)
		{
			if (!shortCircuit)
				shortCircuit = true;
			else
				shortCircuit = false;
			
			ContentCache.shortCircuit = shortCircuit;
		}
    }
}
