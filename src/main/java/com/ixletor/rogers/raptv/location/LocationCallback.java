package com.ixletor.rogers.raptv.location;

import android.location.Location;

/**
 * Handler for location updates.
 */
public interface LocationCallback {

    /**
     * Handler invoked with a new or updated location.
     */
    void onLocationUpdate(final Location location);


    /**
     * Handler invoked if there is no known previous location and none could be obtained
     * over a timeout period (default 5 minutes).
     */
    void onLocationUnavailable();
}
