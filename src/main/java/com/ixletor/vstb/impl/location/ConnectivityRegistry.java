/*
 * Tracks the active network as one of three types and notifies listeners when it changes. A single
 * instance records the type when it is made; each connectivity broadcast queries the
 * ConnectivityManager again and notifies only when the type differs from the last one recorded.
 * Listeners live in a copy-on-write list, so they may be added or removed, even from inside a
 * callback, while a notification is going out. The many getters are aliases over two queries, the
 * numeric type and the type's name.
 */
package com.ixletor.vstb.impl.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.hidden.internal.NetworkManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the device's network connection and tells the registered listeners when its type changes.
 * The service registers it for connectivity broadcasts.
 */
public class ConnectivityRegistry extends BroadcastReceiver {

    private static ConnectivityRegistry instance;

    /**
     * Iteration works on a snapshot, so a listener that removes itself during onNetworkUpdate does
     * not disturb the loop.
     */
    private final CopyOnWriteArrayList<NetworkManager.NetworkListener> listeners =
            new CopyOnWriteArrayList<NetworkManager.NetworkListener>();
    /**
     * Seeded in getInstance, so the first broadcast after creation notifies only if the type has
     * really changed.
     */
    private int lastNetworkType = NetworkManager.NETWORK_TYPE_NONE;

    private ConnectivityRegistry() {
    }

    public static synchronized ConnectivityRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectivityRegistry();
            // Reads the application context from LibraryManager, which must therefore be available
            // before the first call.
            instance.lastNetworkType = instance.getNetworkType();
        }
        return instance;
    }

    /**
     * @return the broadcasts the registry listens to
     */
    public static IntentFilter getFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored and the current state is asked for again, so repeated
        // broadcasts for the same type notify nothing.
        int networkType = getNetworkType();
        if (networkType != lastNetworkType) {
            lastNetworkType = networkType;
            // Moving from wifi to mobile notifies once with NETWORK_TYPE_MOBILE; losing the
            // connection notifies with NETWORK_TYPE_NONE.
            for (NetworkManager.NetworkListener listener : listeners) {
                listener.onNetworkUpdate(networkType);
            }
        }
    }

    public void addListener(NetworkManager.NetworkListener listener) {
        // A listener already present is not added twice, so it hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkManager.NetworkListener listener) {
        listeners.remove(listener);
    }

    public void register(NetworkManager.NetworkListener listener) {
        addListener(listener);
    }

    /**
     * Forgets all the listeners.
     */
    public void unregister() {
        // Clears the listeners only; the receiver's broadcast registration is left as it is.
        listeners.clear();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) LibraryManager.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service means no network: callers then see not connected, type NONE and an empty
        // name.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isConnected();
    }

    /**
     * @return {@link NetworkManager#NETWORK_TYPE_NONE}, {@link NetworkManager#NETWORK_TYPE_MOBILE}
     *         or {@link NetworkManager#NETWORK_TYPE_WIFI}
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NetworkManager.NETWORK_TYPE_NONE;
        }
        int type = info.getType();
        // Ethernet is reported as wifi; every other connected type is reported as mobile.
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET
                ? NetworkManager.NETWORK_TYPE_WIFI : NetworkManager.NETWORK_TYPE_MOBILE;
    }

    public int getNetworkState() {
        return getNetworkType();
    }

    /**
     * @return the name of the connection's type (as "WIFI" or "MOBILE"), or "" when there is none
     */
    public String getConnectionType() {
        NetworkInfo info = getActiveNetworkInfo();
        // The name comes from the platform's NetworkInfo, so its text depends on the kind of
        // connection.
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public String getCurrentNetwork() {
        return getConnectionType();
    }

    public String getNetwork() {
        return getConnectionType();
    }
}
