/*
 * Request parameter "network" telling the server whether the device is on Wi-Fi, read from the
 * system connectivity service when the parameter is built.
 */
package com.ixletor.rogers.raptv.application.service.openvideo.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.common.AppContext;

public final class NetworkTypeParam extends RequestParam {

    public NetworkTypeParam() {
        super("network", getNetworkType());
    }

    private static String getNetworkType() {
        Context context = AppContext.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only Wi-Fi is checked, so any other state, including no connection at all, is sent as
        // "cellular".
        boolean networkConnected = info != null ? info.isConnected() : false;
        return networkConnected ? "wifi" : "cellular";
    }
}
