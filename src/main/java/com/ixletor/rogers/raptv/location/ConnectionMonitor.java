package com.ixletor.rogers.raptv.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixletor.rogers.raptv.concurrent.ThreadUtils;
import com.ixletor.rogers.raptv.f.network.NetworkChecker;
import com.ixletor.rogers.raptv.debug.AppLogger;

/**
 * A listener which monitors network connection state. Received broadcasts are
 * handled on a separate thread while monitoring is enabled.
 */
@SuppressWarnings("unused")
public class ConnectionMonitor extends BroadcastReceiver {

    /**
     * The current application context.
     */
    private Context context;

    private ConnectionState monitorState;

    /**
     * When true, network information is refreshed before it is read.
     */
    private boolean forceRefresh;

    private volatile int networkType;

    /**
     * Whether broadcasts are handled. If false, this listener ignores all broadcasts.
     */
    private volatile boolean monitoring;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The builder text is never passed to the logger, so building it has no visible effect.
        new StringBuilder("onReceive: monitoring ").append(monitoring).append(", context ").append(context)
                .append(", intent ").append(intent);
        AppLogger.debug();
        // While monitoring is off, broadcasts are dropped and the stored network type keeps its
        // last value.
        if (!monitoring) {
            AppLogger.debug();
            return;
        }
        // Handling moves off the broadcast thread so the settings and connectivity lookups do not
        // run inside onReceive.
        ThreadUtils.execute(new IntentDispatcher(this, intent));
    }

    /**
     * Synchronized so that dispatcher threads running together update the network type one at a
     * time.
     */
    final synchronized void handleConnectivityChange(final Intent intent) {
		final String action = intent.getAction();
		// Any action other than a connectivity change is ignored; a null action would throw here.
		if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        // Read before any update so the debug line can show the old and the new value.
        final int currentNetwork = this.networkType;

        //Handled for airplane modes with Wifi only enabled case
        if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            // In airplane mode without a Wi-Fi connection, the type becomes -1 and the
            // active-network lookup is skipped.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            if(!connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                this.networkType = -1;
                return;
            }
        }


        final NetworkInfo activeNetwork = NetworkChecker.getActiveNetwork(forceRefresh);
        // -1 stands for no usable network, including a null active network and one that is neither
        // connected nor connecting.
        final int newNetworkType =
                activeNetwork != null && activeNetwork.isConnectedOrConnecting() ?
                    activeNetwork.getType() : -1;

        new StringBuilder("currentNetwork ").append(currentNetwork).append(", newNetworkType ")
                .append(newNetworkType);
        AppLogger.debug();

        this.networkType = newNetworkType;
    }

}
