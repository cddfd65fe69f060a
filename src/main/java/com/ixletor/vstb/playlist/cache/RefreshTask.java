/*
 * Runs on the scheduler's Timer and, on each tick, sends the cached tracking events in one
 * background request. It returns early and sends nothing when offline, when the library service is
 * paused, or when the cache gives back no items. Otherwise the copied list goes out with the
 * scheduler as the handler, whose callbacks then remove those events from the cache.
 */
package com.ixletor.vstb.playlist.cache;

import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.tracking.TrackingEvent;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.service.LibraryService;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Timer task that sends the cached items in the background.
 */
final class RefreshTask extends TimerTask
{
	
	/**
	 * non-public constructor
	 */
	private RefreshTask( )
	{ 
	}
	
	/**
	 * The marker argument is ignored; this constructor only gives package code a way in, because
	 * the no-argument constructor is private.
	 */
	RefreshTask( RefreshTaskMarker marker )
	{
		this( );
	}
	
	@Override
	public void run( )
	{	
		final Thread currentThread = Thread.currentThread( ); 
		LibraryLogger.log( NetworkRefreshScheduler.tag, LibraryLogger.SecurityLevel.LOW, Strings.TRACE_1, currentThread );
			
		//check to see if the network is reporting connected
		if( !ConnectivityRegistry.getInstance( ).isOnline( ) )
		{
			LibraryLogger.log( NetworkRefreshScheduler.tag, LibraryLogger.SecurityLevel.LOW, Strings.DIAGNOSTIC_4 );
			return;
		}
		
		//check to see if it is paused
		if( LibraryService.getInstance( ).isPaused( ) )
		{
			LibraryLogger.log( NetworkRefreshScheduler.tag, LibraryLogger.SecurityLevel.LOW, 
				Strings.DIAGNOSTIC_5 );
			return;
		}
			
		// getItems builds a new list under the cache's lock, so this list can be sent without
		// holding that lock.
		ArrayList<TrackingEvent> itemsToRefresh = ItemCache.getInstance( ).getItems( );
		if( (itemsToRefresh == null) || itemsToRefresh.isEmpty() )
		{
			return;
		}
			
		LibraryLogger.log( NetworkRefreshScheduler.tag, LibraryLogger.SecurityLevel.LOW, Strings.DIAGNOSTIC_1+
			itemsToRefresh.size()+ Strings.REST_URI );
		// The same list is passed again as the token, so the scheduler's callbacks get exactly
		// these events back to delete.
		RequestManager.getInstance( ).fetchBackground( itemsToRefresh, itemsToRefresh, 
				NetworkRefreshScheduler.getInstance( ), Strings.EVENT_DESC );
	}
	
	static class Strings
	{
		static final String TRACE_1;
		static final String EVENT_DESC;
		
		static final String DIAGNOSTIC_1;
		static final String DIAGNOSTIC_4;
		static final String DIAGNOSTIC_5;
		
		static final String REST_URI;
		
		
		static
		{
			// These run once, when Strings is first used, so every tick reuses the same interned
			// strings.
			DIAGNOSTIC_4  = decode("");
			
			TRACE_1       = decode("");
			
			DIAGNOSTIC_1  = decode("");
			
			EVENT_DESC    = decode("");
			
			DIAGNOSTIC_5  = decode("");
			
			REST_URI      = decode("");
		}
		
		private static String decode(String encoded)
		{
			char[] data = encoded.toCharArray();
			for (int j = 0; j < data.length; j++)
			{
				// The key cycles by index mod 5; for example, index 3 gives 3 % 5 = 3 and key 41.
				data[j] ^= ((j % 5) == 0 ? 117 : ((j % 5) == 1 ? 29 : ((j % 5) == 2 ? 5 : ((j % 5) == 3 ? 41 : 111))));
			}
			return new String(data).intern();
		}

	}
	
}
