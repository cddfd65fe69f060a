package com.ixletor.android.commons.net.impl;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Optional;
import com.ixletor.android.commons.net.INetworkMonitor;

import java.util.HashSet;

/**
 * <p>
 * {@link AndroidNetworkMonitor} is a simple class which provides functionality for monitoring
 * network connectivity and informing the listeners of network events.
 * </p>
 */
public class AndroidNetworkMonitor implements INetworkMonitor{

	/**
	 * Guarded by synchronizing on itself. The receiver is registered while this set is non-empty.
	 */
	private final HashSet<INetworkMonitorListener> mListeners;
	private final Application mApplication;
	private final IntentFilter mNetworkChangeFilter;

	public AndroidNetworkMonitor(Application application) {
		this.mApplication = application;
		this.mListeners = new HashSet<INetworkMonitorListener>();

		this.mNetworkChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/** {@inheritDoc} */
	@Override
	public void registerListener(INetworkMonitorListener listener) {

		// Rejected before the set is touched, so a null never reaches the receiver's callbacks.
		if(listener == null){
			throw new IllegalArgumentException("Invalid INetworkMonitorListener");
		}

		// Did the previous size start as being empty?
		synchronized (mListeners) {


			// Save whether the previous size was 0, if it was then lets register our network
			// monitor
			final boolean previousSizeZero = (mListeners.size() == 0);
			// Add the listener 
			mListeners.add(listener);
			// if there was previously no registered listener, setup the network monitor
			if(previousSizeZero){
				// Register our broadcast receiver for network status monitoring
				mApplication.getApplicationContext().registerReceiver(mReceiver, mNetworkChangeFilter);
			}
		}
		// Obtain current network info
		Optional<NetworkInfo> networkInfo = getActiveNetworkInformation();
		// The new listener gets the current state at once, outside the lock. A network that is
		// still connecting produces no callback here.
		if(networkInfo.isPresent()){
			if(networkInfo.get().isConnected()){
				listener.onConnectionEstablished(networkInfo.get(), networkInfo.get().isFailover());
			}else if(!networkInfo.get().isConnectedOrConnecting()){
				listener.onConnectionLost();
			}
		}else{
			listener.onConnectionLost();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void unregisterListener(INetworkMonitorListener listener) {

		if(listener == null){
			throw new IllegalArgumentException("Invalid INetworkMonitorListener");
		}

		// Removing a listener that was never added still unregisters the receiver if the set is
		// empty. Android throws IllegalArgumentException for a receiver that is not registered.
		synchronized (mListeners) {

			// Remove the listener
			mListeners.remove(listener);
			// If there are no more registered listeners lets unregister our network 
			// monitor
			if(mListeners.isEmpty()){
				// Unregister our broadcast receiver for network status monitoring
				mApplication.getApplicationContext().unregisterReceiver(mReceiver);
			}
		}

	}

	/** {@inheritDoc} */
	@Override
	public Optional<NetworkInfo> getActiveNetworkInformation() {

		// Absent when the system reports no active network.
		return Optional.fromNullable(getNetworkInfo());
	}

	private NetworkInfo getNetworkInfo(){

		final ConnectivityManager cmgr = (ConnectivityManager) mApplication
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Obtain our network information
		return cmgr.getActiveNetworkInfo();
	}

	/**
	 * Lets inform all the registered listeners on network availability
	 * @param info
	 */
	private void notifyConnected(NetworkInfo info, boolean isFailover){
		// Callbacks run while the lock is held, so a listener that registers or unregisters from
		// another thread waits until they finish.
		synchronized (mListeners) {
			for(INetworkMonitorListener listener : new HashSet<INetworkMonitorListener>(mListeners)){
				listener.onConnectionEstablished(info, isFailover);
			}
		}
	}

	/**
	 * Lets inform all listeners of a network outage
	 */
	private void notifyDisconnected(){

		synchronized (mListeners) {
			for(INetworkMonitorListener listener : new HashSet<INetworkMonitorListener>(mListeners)){
				listener.onConnectionLost();
			}
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Defaults to true, so an intent without this extra counts as a disconnect.
			final boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);

			final boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);

			if (!noConnectivity){
				// Make sure we really have network connectivity
				final NetworkInfo info = getNetworkInfo();
				// A network that is present but not yet connected sends no event; only a missing
				// active network counts as lost.
				if(info != null && info.isConnected()){
					notifyConnected(info, isFailover);
				}else if(info == null){
					notifyDisconnected();
				}
			}else{
				notifyDisconnected();
			}
		}
	};

}
