package com.ixletor.rogers.raptv.location;

import android.location.Location;

import java.util.TimerTask;

/**
 * A timeout task that stops all location updates and notifies the callbacks with the
 * current location, or that no location is available.
 */
final class LocationTimeoutTask extends TimerTask {

    final LocationProvider tracker;

    LocationTimeoutTask(final LocationProvider tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        // Updates are stopped first, so no listener can deliver a fix while callbacks are being
        // run.
        tracker.removeAllUpdates();
        // With the threshold on, a cached fix older than ten minutes counts as no location.
        final Location lastLocation = tracker.getCurrentLocation(true);
        if (lastLocation != null) {
            tracker.notifyCallbacks(lastLocation);
        } else {
            // Locks the same set as addCallback and removeCallback, so registration changes wait
            // until this loop finishes.
            synchronized (tracker.callbacks) {
                for (final LocationCallback callback : tracker.callbacks.toArray(new LocationCallback[0])) {
                    callback.onLocationUnavailable();
                }
            }
        }
    }

}
