/*
 * Contract for watching connectivity: listeners hear when a connection is made or lost, and
 * callers can query the active network, which may be absent.
 */
package com.ixletor.android.commons.net;

import android.net.NetworkInfo;

import com.google.common.base.Optional;

public interface INetworkMonitor {
    public interface INetworkMonitorListener{
        public void onConnectionEstablished(final NetworkInfo info, boolean isNetworkTransition);
        public void onConnectionLost();
    }

    public void registerListener(final INetworkMonitorListener listener);
    public void unregisterListener(final INetworkMonitorListener listener);

    public Optional<NetworkInfo> getActiveNetworkInformation();
}
