package com.ixletor.rogers.raptv.f.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.concurrent.ThreadUtils;
import com.ixletor.rogers.raptv.http.HeadRequestFactory;
import com.ixletor.rogers.raptv.http.HttpRequest2;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * Class to provide information about the network.
 */
public final class NetworkChecker {

    /**
     * Delay in milliseconds before the last connection attempt.
     */
    private static final int WAIT_FOR_OFFLINE = 1000;

    /**
     * Attempt to get and parse the network info. See
     * {@link ConnectivityManager#getActiveNetworkInfo()} for details. While no
     * network is active, waits a short time and retries; more retries are made
     * if {@code retryIfPending} is true, none in airplane mode.
     *
     * @param retryIfPending if true, retry for a longer time while no network is active.
     * @return the {@link NetworkInfo} associated with the network.
     */
    public static NetworkInfo getActiveNetwork(final boolean retryIfPending) {

        // Can sleep for over a second in total, so must not run on the main thread.
        ThreadUtils.assertNotMainThread();

        final ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            AppLogger.debug();
            return null;
        }

        // Backoff sleeps are count*50 ms: 8 retries total 1800 ms, 25 retries total 16250 ms.
        final int pendingCheckCount = retryIfPending ? 25 : 8;

        final boolean airplaneMode = 1 == Settings.System.getInt(AppContext.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        AppLogger.debug();

        // In airplane mode no retry is made, so a missing network returns null after one check.
        final int retryCount = (airplaneMode) ? 0 : pendingCheckCount;

        int count = 0;
        NetworkInfo network = null;


        while (true) {
            network = connectivityManager.getActiveNetworkInfo();

            if (network == null && ++count <= retryCount) {
                AppLogger.debug();
                // sleep for the short time and then retry
                final long sleepTime = count * 50;
                try {
                    Thread.sleep(sleepTime);
                } catch (final InterruptedException ie) {
                    AppLogger.warn();
                    // An interrupt ends the wait early and reports no network.
                    return null;
                }
            } else {
                break;
            }
        }

        AppLogger.debug();
        return network;
    }


    /**
     * Method to check whether device is online.
     *
     * @return true if any network connectivity found
     */
    public static boolean isOnline() {
        final boolean connectedToNetwork = hasNetworkConnection();
        if (connectedToNetwork) {
            // Being connected to a network is not enough; a HEAD request to this URL must succeed
            // too.
            return isReachable("http://www.google.com");
        } else {
            return false;
        }
    }

    /**
     * Method to check whether device is connected to a network, which could be faulty, so this method
     * won't guarantee network access or connectivity, use isOnline() instead.
     *
     * @return true if connected to a network
     */
    private static boolean hasNetworkConnection() {

        try {
            final NetworkInfo network = getActiveNetwork(true);

            if (network == null) {
                AppLogger.debug();
                // No active network info after retries is treated as connected, leaving the
                // decision to the reachability probe.
                return true;
            }

            final boolean result = (network.isConnectedOrConnecting());

            AppLogger.debug();
            return result;
        } catch (final Exception ex) {
            // this is really just a backup check in case our
            // get network connection code causes some exception.
            AppLogger.warn();
            // Any exception also counts as connected so a probe still runs.
            return true;
        }
    }

    /**
     * Utility method that attempts to connect to the given URL. Used to check device's ability to connect to network
     *
     * @return true if device is able to open connection to URL
     */
    private static boolean isReachable(final String url) {
        // Up to three probes, 7 s, 3 s, then 4 s after a 1 s pause: about 15 s worst case.
        int connectTimeout = 7;

        if (!probeUrl(url, connectTimeout, TimeUnit.SECONDS)) {
            AppLogger.debug();

            // retry once
            connectTimeout = 3;
            if (!probeUrl(url, connectTimeout, TimeUnit.SECONDS)) {
                AppLogger.debug();

                // one more time after a short delay.

                try {
                    // sleep for a short time
                    Thread.sleep(WAIT_FOR_OFFLINE);
                } catch (final InterruptedException ie) {
                    // ignored.
                }

                connectTimeout = 4;
                if (!probeUrl(url, connectTimeout, TimeUnit.SECONDS)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only a RuntimeException counts as failure; any completed request, whatever its status,
     * counts as reachable.
     */
    private static boolean probeUrl(final String url, final int timeout, final TimeUnit unit) {
        final HttpRequest2 client = new HttpRequest2(url);
        client.setTimeout(timeout, unit);
        client.setRequestFactory(new HeadRequestFactory());
        try {
            client.execute((ResponseParser) null);
        } catch (final RuntimeException exp) {
            AppLogger.warn();
            return false;
        }
        return true;
    }
}
