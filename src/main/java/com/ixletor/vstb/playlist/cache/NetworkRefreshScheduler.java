package com.ixletor.vstb.playlist.cache;

import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.tracking.TrackingEvent;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.NetworkManager;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Periodically sends the cached items in the background, and restarts the
 * schedule at once when the network comes back.
 */
public class NetworkRefreshScheduler implements ActionHandler, NetworkManager.NetworkListener
{

static final String tag;
private static NetworkRefreshScheduler instance;
private static final long INITIAL_DELAY_MS = 600000; //10 minutes 
private static final long PERIOD_MS =       1800000; //30 minutes 
	
	/**
	 * Creates a new instance of the scheduler.
	 */
	private NetworkRefreshScheduler()
	{
		ConnectivityRegistry.getInstance( ).register( this );
		networkState = ConnectivityRegistry.getInstance( ).getNetworkState( );	
	}
	
	/**
	 * @return the singleton instance.
	 */
	public static synchronized NetworkRefreshScheduler getInstance( )
	{
		if( instance == null )
			instance = new NetworkRefreshScheduler( );
		
		return instance;
	}
	
	/**
	 * Starts the scheduling process using the default initial delay
	 * @return true if it was started, false if it was already running
	 */
	public synchronized boolean start( )
	{
		return startAfter( INITIAL_DELAY_MS );
	}

	/**
	 * Starts the scheduling process using a custom defined initial delay
	 * @param initialDelay The initial amount of time to wait before refreshing.
	 * @return true if it was started, false if it was already running
	 */
	public synchronized boolean startAfter( long initialDelay )
	{
		if( timer == null )
		{
			timer = new Timer( );
			timer.schedule( new RefreshTask( null ), initialDelay, PERIOD_MS );
			return true;
		}
		return false;
	}
	
	/**
	 * Implements the NetworkListener interface, calling back to here if there is a change
	 * in network state. If the state goes from -1 to 0 or 1, the schedule is restarted
	 * without delay.
	 * @param newState The state to change to in the system.
	 */
	@Override
	public synchronized void onNetworkUpdate( int newState )
	{ int tempCount = ItemCache.updateCount;
		LibraryLogger.log( tag, LibraryLogger.SecurityLevel.LOW, 
			Strings.DIAGNOSTIC_3 + newState + Strings.DIAGNOSTIC_4 + networkState );
		
		if( networkState == -1 &&
			(newState == 0 || newState == 1 ))
		{
			LibraryLogger.log( tag, LibraryLogger.SecurityLevel.LOW, 
				Strings.DIAGNOSTIC_2 );
			stop( );
			startAfter( 0 );
		}

		networkState = newState;
		if(BaseRequest.loggingEnabled)
		{
			tempCount++;
			ItemCache.updateCount = tempCount;
		}
	}
	
	/**
	 * Marks the scheduler as paused. This can be undone by calling <code>resume()</code>.
	 */
	public synchronized void pause( )
	{
		paused = true	;
	}
	
	/**
	 * Tells the scheduler to resume if it previously paused.
	 */
	public synchronized void resume( )
	{
		paused = false;
	}
	
	/**
	 * Stops the scheduler by cancelling its timer.
	 * @return true if a timer was cancelled, false if there was none.
	 */
	public synchronized boolean stop()
	{
		if( timer != null )
		{
			timer.cancel( );
			timer = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if the refresh task is active or not.
	 * @return true if it is currently running, false otherwise. 
	 */
	public synchronized boolean isRunning( )
	{
		return timer != null && !paused;
	}
	
	@Override
	public void onActionFailed( int queryId, ContentResponse response, Object token )
	{
		response.release();
		ItemCache.getInstance().removeItems( (ArrayList<TrackingEvent>) token );
	}
	
	@Override
	public void onActionSucceeded( int queryId, ContentResponse response, Object token )
	{
		response.release();
		ItemCache.getInstance().removeItems( (ArrayList<TrackingEvent>) token );
	}


	@Override
	public void onActionError( int queryId, QPError error, Object token )
	{
		//Items are kept on error 2002
		if(error.getErrorCode() != QPError.GENERAL_NETWORK_TIMEOUT)
			ItemCache.getInstance().removeItems( (ArrayList<TrackingEvent>) token );
	}
	

	/** timer that runs the refresh task. **/
	private Timer timer = null;
	
	/** the most recent network state. **/
	private int networkState;
	
	/** Indicates if the task is paused and not running **/
	private boolean paused = false;
	
	/**
	 * Log strings, decoded at class load.
	 */
	private static class Strings
	{
		private static final String DIAGNOSTIC_2;
		private static final String DIAGNOSTIC_3;
		private static final String DIAGNOSTIC_4;
		
		static
		{
			DIAGNOSTIC_2 = decode("");
			
			DIAGNOSTIC_3 = decode("");
			
			DIAGNOSTIC_4 = decode("");
		}
		
		private static String decode(String encoded)
		{
			char[] data = encoded.toCharArray();
			for (int j = 0; j < data.length; j++)
			{
				data[j] ^= ((j % 5) == 0 ? 31 : ((j % 5) == 1 ? 52 : ((j % 5) == 2 ? 14 : ((j % 5) == 3 ? 75 : 36))));
			}
			return new String(data).intern();
		}
	}
	
	static
	{
		tag = NetworkRefreshScheduler.class.getSimpleName();
		instance = null;
	}
	
}
