package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.service.bandwidth.cellular.CellularBandwidthProvider;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;

public class NetworkManager
{
	public static final int NETWORK_TYPE_NONE = -1;
	public static final int NETWORK_TYPE_MOBILE = 0;
	public static final int NETWORK_TYPE_WIFI = 1;

	/**
	 * An interface used to notify changes to the network state.
	 * 
	 */
	public interface NetworkListener
	{
		/**
		 * This method is invoked whenever the network state changes.  
		 * 
		 * @param networkType One of:
		 * {@link NetworkManager#NETWORK_TYPE_NONE}
		 * {@link NetworkManager#NETWORK_TYPE_MOBILE}
		 * {@link NetworkManager#NETWORK_TYPE_WIFI}
		 */
		public void onNetworkUpdate(int networkType);
	}

	/**
	 * Adds a listener for network state change notifications.
	 * 
	 * @param listener The NetworkListener that will be notified of network state
	 * changes.
	 */
	public static void addListener(NetworkListener listener)
	{
		ConnectivityRegistry.getInstance().addListener(listener);
	}

	/**
	 * Removes a NetworkListener previously registered with {@link #addListener}.
	 * 
	 * @param listener The listener to remove.
	 */
	public static void removeListener(NetworkListener listener)
	{
		ConnectivityRegistry.getInstance().removeListener(listener);
	}

	/**
	 * Gets the type of network that the client device is connected to, if any.
	 * 
	 * @return One of:
	 * {@link NetworkManager#NETWORK_TYPE_NONE}
	 * {@link NetworkManager#NETWORK_TYPE_MOBILE}
	 * {@link NetworkManager#NETWORK_TYPE_WIFI}
	 */
	public static int getNetworkType()
	{
		return ConnectivityRegistry.getInstance().getNetworkType();
	}
	
	/**
	 * Maximum cellular bandwidth
	 * @return bandwidth
	 */
	public static long getMaximumCellularBandwidth() {
	    return CellularBandwidthProvider.getMaximumBandwidth();
	}
}
