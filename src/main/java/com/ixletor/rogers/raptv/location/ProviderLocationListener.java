/*
 * Receives fixes for one named provider on behalf of a LocationProvider and acts on the first
 * non-null fix. It then unregisters itself and clears its entries in the owner's listener and
 * provider sets. A fix that beats the owner's cached location under isBetterLocation replaces it
 * and goes to the callbacks. In debug mode with a mock set, the mock goes to the callbacks
 * instead.
 */
package com.ixletor.rogers.raptv.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * A LocationListener implementation which provides a single notification before deregistering
 * itself as a listener. If the location is considered a better (current) result under
 * {@link LocationProvider#isBetterLocation(Location)}, running callbacks are notified
 * immediately.
 */
final class ProviderLocationListener implements LocationListener {

    final String providerName;
    private final LocationProvider owner;

    ProviderLocationListener(final LocationProvider owner, final String providerName) {
        this.owner = owner;
        this.providerName = providerName;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            // Locks the owner, as LocationProvider does when it edits these sets, so this removal
            // cannot interleave with a refresh or removeAllUpdates.
            synchronized (owner) {
                owner.locationManager.removeUpdates(this);
                owner.activeListeners.remove(this);
                // refreshLocation skips providers still listed here, so removing the name lets a
                // later refresh register this provider again.
                owner.activeProviders.remove(providerName);
            }
            if (owner.isBetterLocation(location)) {
                owner.lastLocation = location;
                AppConfiguration.getInstance();
                // The real fix is still cached on the line above even when the mock is what
                // callbacks receive.
                if (!AppConfiguration.getDefaultConfiguration().isDebugMode() || owner.mockLocation == null) {
                    owner.notifyCallbacks(owner.lastLocation);
                } else {
                    owner.notifyCallbacks(owner.mockLocation);
                }
            }
        }
    }

    @Override
    public final void onStatusChanged(final String s, final int i, final Bundle bundle) {
        /* do nothing */
    }

    @Override
    public final void onProviderEnabled(final String s) {
        /* do nothing */
    }

    @Override
    public final void onProviderDisabled(final String s) {
        // Drops this listener the same way as after a fix, but nothing is cached or notified.
        synchronized (owner) {
            owner.locationManager.removeUpdates(this);
            owner.activeListeners.remove(this);
            owner.activeProviders.remove(providerName);
        }
    }

}
