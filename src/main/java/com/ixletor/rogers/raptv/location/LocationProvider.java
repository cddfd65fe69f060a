package com.ixletor.rogers.raptv.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A location provider which polls the passive, network and GPS providers and notifies
 * registered callbacks.
 */
@SuppressWarnings("unused")
public final class LocationProvider {

    /**
     * Drives the five-minute timeout; refreshLocation replaces it on every call.
     */
    private Timer timer;
    Location mockLocation;
    Location lastLocation;
    LocationManager locationManager;
    /**
     * Insertion order sets the order in which callbacks are notified.
     */
    final Set<LocationCallback> callbacks = new LinkedHashSet<>();
    final Set<String> activeProviders = new HashSet<>(3);
    final Set<ProviderLocationListener> activeListeners = new LinkedHashSet<>(3);
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Location listeners are delivered on this thread's looper rather than the caller's thread.
     */
    private final HandlerThread locationThread = new HandlerThread("TVX-LOCATION-PROVIDER");

    /**
     * Initializes the provider and starts the internal location thread.
     */
    LocationProvider() {
        this.locationThread.start();
    }

    /**
     * @return The shared provider instance.
     */
    public static LocationProvider getInstance() {
        return LocationProviderHolder.instance;
    }

    /**
     * Attempts to refresh the current location.
     *
     * @return The last known location.
     */
    public final Location refreshLocation(final Context context) {
        // Runs once per process; compareAndSet keeps two racing first calls from both clearing
        // state.
        if (!this.initialized.get() && this.initialized.compareAndSet(false, true)) {
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (this.locationManager != null) {
                synchronized (this) {
                    for (final ProviderLocationListener listener : this.activeListeners) {
                        this.locationManager.removeUpdates(listener);
                    }
                    this.activeListeners.clear();
                    this.activeProviders.clear();
                }
            }
        }
        // The network provider is required; without it the call throws, even when GPS is enabled.
        if (this.locationManager == null || !this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            throw new IllegalStateException("Location providers are disabled");
        }
        // A repeated refresh cancels the pending timeout and drops live listeners before starting
        // over.
        if (this.timer != null) {
            this.timer.cancel();
            removeAllUpdates();
        }

        // Cached fixes are checked in the order passive, network, GPS, and each must beat the
        // current lastLocation to replace it.
        if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            final Location lastPassiveLocation =
                    this.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (isBetterLocation(lastPassiveLocation)) {
                this.lastLocation = lastPassiveLocation;
            }
        }

        if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            final Location lastNetworkLocation =
                    this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (isBetterLocation(lastNetworkLocation)) {
                this.lastLocation = lastNetworkLocation;
            }
        }

        if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final Location lastGpsLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (isBetterLocation(lastGpsLocation)) {
                this.lastLocation = lastGpsLocation;
            }
        }

        synchronized (this) {
            // Daemon timer, so it never keeps the process alive; it fires once after 300000 ms,
            // which is five minutes.
            this.timer = new Timer(true);
            this.timer.schedule(new LocationTimeoutTask(this), 300000L);

            // Passive location listens for location information requested by other applications.
            if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) &&
                !activeProviders.contains(LocationManager.PASSIVE_PROVIDER)) {
                final ProviderLocationListener listener =
                        new ProviderLocationListener(this, LocationManager.PASSIVE_PROVIDER);
                // The listener is added to activeListeners before it is registered, so
                // removeAllUpdates can always find it.
                activeListeners.add(listener);
                // The 60000 ms and 0 m settings ask for updates at most once a minute, whatever
                // the distance moved.
                this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    60000L,
                    0.0f,
                    listener,
                    this.locationThread.getLooper());
                activeProviders.add(LocationManager.PASSIVE_PROVIDER);
            }

            if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !activeProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                final ProviderLocationListener listener =
                        new ProviderLocationListener(this, LocationManager.NETWORK_PROVIDER);
                activeListeners.add(listener);
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    60000L,
                    0.0f,
                    listener,
                    this.locationThread.getLooper());
                activeProviders.add(LocationManager.NETWORK_PROVIDER);
            }

            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !activeProviders.contains(LocationManager.GPS_PROVIDER)) {
                final ProviderLocationListener listener =
                        new ProviderLocationListener(this, LocationManager.GPS_PROVIDER);
                activeListeners.add(listener);
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    60000L,
                    0.0f,
                    listener,
                    this.locationThread.getLooper());
                activeProviders.add(LocationManager.GPS_PROVIDER);
            }
        }

        // No age threshold here, so a stale cached fix may be returned until listeners deliver a
        // new one.
        return getCurrentLocation(false);
    }

    /**
     * Removes all active location updates.
     */
    final void removeAllUpdates() {
        // Callers must have a non-null locationManager, which only refreshLocation sets.
        synchronized (this) {
            for (final ProviderLocationListener listener : this.activeListeners) {
                this.locationManager.removeUpdates(listener);
            }
            this.activeListeners.clear();
            this.activeProviders.clear();
        }
    }

    /**
     * @param timeThresholdEnabled whether a location older than ten minutes is discarded
     * @return The cached location, or {@code null} if none is currently held.
     */
    public final Location getCurrentLocation(final boolean timeThresholdEnabled) {
        AppConfiguration.getInstance();
        // A debug mock is copied and stamped with the current time, so it never fails the
        // ten-minute age check.
        if (AppConfiguration.getDefaultConfiguration().isDebugMode() && this.mockLocation != null) {
            final Location mockLocation = new Location(this.mockLocation);
            mockLocation.setTime(System.currentTimeMillis());
            return mockLocation;
        } else if (timeThresholdEnabled &&
                this.lastLocation != null &&
                (System.currentTimeMillis() - lastLocation.getTime()) > 600000L) {
            //Location is 10 minutes old
            return null;
        }
        return this.lastLocation;
    }

    /**
     * Registers a location callback.
     */
    public final void addCallback(final LocationCallback callback) {
        // LinkedHashSet already ignores duplicates; the contains check keeps that explicit.
        synchronized (this.callbacks) {
            // Only one instance of a callback can be active
            if (!this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
        }
    }

    /**
     * Deregisters a location callback.
     */
    public final void removeCallback(final LocationCallback callback) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callback);
        }
    }

    /**
     * Decides whether the given location should replace the cached one, based on its age
     * and accuracy.
     */
    boolean isBetterLocation(final Location location) {
        // A null location is never better and leaves the cache unchanged.
        if (location != null) {
            final double acceptableTimePeriod = 600000;

            // Check whether the new location fix is newer or older
            if (this.lastLocation == null) {

                // Default: consider all fixes better than a non-existent location.
                return true;

            } else {
                // Example: a new fix 700000 ms after the cached one exceeds 600000 and wins
                // regardless of accuracy.
                long timeDelta = (location.getTime() - this.lastLocation.getTime());
                boolean isSignificantlyNewer = timeDelta > acceptableTimePeriod;
                boolean isSignificantlyOlder = timeDelta < -acceptableTimePeriod;
                boolean isNewer = timeDelta > 0;

                // If it's been more than ten minutes since the current location, use the new
                // location because the user has likely moved.
                if (isSignificantlyNewer) {
                    return true;

                    // If the new location is more than ten minutes older, it must be worse
                } else if (isSignificantlyOlder) {
                    return false;

                } else {
                    // Getting larger is worse: an accuracy of 20 m against a cached 50 m gives
                    // -30, which counts as more accurate. The int cast truncates, so differences
                    // under 1 m count as equal.
                    final int accuracyDelta = (int) (location.getAccuracy() - this.lastLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        return true;

                    } else if (isNewer && (!isLessAccurate
                            || isSameProvider(location.getProvider(), this.lastLocation.getProvider()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSameProvider(final String provider1, final String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    final void notifyCallbacks(final Location location) {
        // Callbacks run while the callbacks lock is held, so a callback that adds or removes
        // callbacks from another thread will wait.
        synchronized (this.callbacks) {
            for (final LocationCallback callback : new LinkedHashSet<LocationCallback>(this.callbacks)) {
                callback.onLocationUpdate(location);
            }
        }
    }

    /**
     * @return Gets the current mock location or {@code null} if not set.
     */
    public final Location getMockLocation() {
        return mockLocation;
    }

    /**
     * Sets a mock location.
     */
    public final void setMockLocation(final Location mockLocation) {
        // Takes effect only in debug mode, in getCurrentLocation and in listener notifications.
        this.mockLocation = mockLocation;
    }

}
