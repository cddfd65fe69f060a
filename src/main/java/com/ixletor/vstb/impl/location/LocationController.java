package com.ixletor.vstb.impl.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.ixletor.vstb.core.CoreConfig;
import com.ixletor.vstb.core.SessionController;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LibraryLogger.LogLevel;
import com.ixletor.vstb.hidden.internal.LibraryLogger.SecurityLevel;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.listener.CompletionListener;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.device.RequestManager;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.cache3.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Define the Location Controller
 */
@SuppressWarnings("deprecation")
public class LocationController implements ActionHandler, LocationListener {


	static final String TAG = LocationController.class.getSimpleName();
	
    /**
     * Location updates distance interval in meters.
     */
    private static final int ACCURACY_THRESHOLD_M = 500;


    /**
     * Singleton instance.
     */
    private static LocationController instance;

    /**
     * Reference to last updated address.
     */
    private static Address lastAddress = null;

    /**
     * Reference to last updated country code.
     */
    static String lastCountry = null;

    /**
     * Flag to indicate is the library available state has changed.
     */
    private boolean locationAvailable = true;

    /**
     * Reference to last updated Android native Location instance.
     */
    private volatile Location lastLocation = null;

    /**
     * Reference to last updated country code.
     */
    private volatile String cachedCountry = null;

    /**
     * Elapsed realtime in milliseconds when the last fix was recorded.
     */
    private volatile long lastFixTime = 0;

    /**
     * Reference to Location Manager instance.
     */
    LocationManager locationManager;

    /**
     * Reference to owner Android Context instance.
     */
    private Context context;

    /**
     * Reference to last time a geocode event was performed.
     */
    private long lastGeocodeTime;

    /**
     * Reference to Geocoder instance.
     */
    private Geocoder geocoder;

    /**
     * Flag indicating whether the controller has been started.
     */
    private boolean started = false;

    /**
     * Flag which, when set, suppresses the outage handling for an empty
     * provider list.
     */
    private boolean paused = false;

    /**
     * Whether mock locations are accepted.
     */
    private volatile boolean mockLocationAllowed = false;

    /**
     * listener that handles location callbacks within the library.
     */
    protected LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            for (LocationListener locationListener : locationListeners) {
                locationListener.onStatusChanged(provider, status, extras);
                if (CallbackQueue.abortLoops != 0) {
                    break;
                }
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            for (LocationListener locationListener : locationListeners) {
                locationListener.onProviderEnabled(provider);
                if (CallbackQueue.abortLoops != 0) {
                    break;
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (LocationListener locationListener : locationListeners) {
                locationListener.onProviderDisabled(provider);
                if (CallbackQueue.abortLoops != 0) {
                    break;
                }
            }
        }

        /**
         * Delegates to the controller's location handling.
         */
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }
    };

    /**
     * List of registered callbacks to asynchronous calls
     */
    private ArrayList<CompletionListener> completionListeners = new ArrayList<CompletionListener>();

    /**
     * List of callbacks that are updated when locations change
     */
    private final ArrayList<LocationListener> locationListeners = new ArrayList<LocationListener>();

    /**
     * Minimum time between reverse geocode requests.
     */
    private static final long ADDRESS_MAX_AGE_MS = 600000;

    /**
     * Maximum number of addresses requested from the geocoder.
     */
    private final static int MAX_ADDRESSES = 3;

    /**
     * Private constructor to prevent direct instantiation. Make call to {@link
     * #getInstance()} instead.
     */
    private LocationController() {
    }

    /**
     * Minimum time interval between location updates in milliseconds, also
     * used as the limit for a usable last known fix.
     */
    private static final long LOCATION_MAX_AGE_MS = 900000;

    /**
     * How long the cached location stays valid before it is discarded.
     */
    private static final long LAST_LOCATION_MAX_AGE_MS = 1800000;

    /**
     * Get the single available instance of the LocationController object
     *
     * @return LocationController instance associated with the library
     */
    public static synchronized LocationController getInstance() {
        if (instance == null) {
            instance = new LocationController();
        }
        return instance;
    }

    /**
     * Initializes the controller using the specified context.
     */
    public void start(Context ctx) {
        if (started) {
            return;
        }

        this.context = ctx;

        geocoder = new Geocoder(context.getApplicationContext());

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[29]);

        new ReverseGeocodeTask(this, null).execute(); // execute reverse geocode in the background
        lastGeocodeTime = 0;

        locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(strings[28]);

        cachedCountry = LocationUtils.getStoredCountry();

        locationAvailable = LocationUtils.isLocationAvailable();

        requestUpdates(ctx);

        started = true;
    }

    /**
     * Request location updates from the allowed providers.
     */
    private void requestUpdates(Context ctx) {
        try {
            if (locationManager != null) {
                if (LocationUtils.isGpsAllowed()) {
                    LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[23]);
                    locationManager.requestLocationUpdates(
                            strings[25], LOCATION_MAX_AGE_MS,
                            ACCURACY_THRESHOLD_M, this);
                }
                if (Build.VERSION.SDK_INT >= 8 && LocationUtils.isNetworkAllowed()) {
                    LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[21]);
                    locationManager.requestLocationUpdates(
                            strings[22],
                            LOCATION_MAX_AGE_MS, ACCURACY_THRESHOLD_M, this);
                }
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[24], e);
        }
    }

    /**
     * Stop all requested location updates if they are still in progress.
     */
    private void stopUpdates() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[30], e);
        }
    }

    /**
     * Check state of location services to see if they changed.
     */
    private void refreshState() {
        // See if location services changed and establish listening provider if
        // possible
        boolean localAvailable = LocationUtils.isLocationAvailable();
        if (localAvailable && !locationAvailable) {
            requestUpdates(LibraryManager.getApplicationContext());
        }
        locationAvailable = localAvailable;

        // If the last fix is older than the max age, invalidate the location
        if (lastFixTime != 0) {

            long nowTime = SystemClock.elapsedRealtime();
            long period = nowTime - lastFixTime;

            if (period > LAST_LOCATION_MAX_AGE_MS) {
                // Discard the stale location
                lastLocation = null;
                lastFixTime = 0;
            }
        }
    }

    /**
     * Release the registered listeners and the singleton instance.
     */
    public void release() {
        completionListeners.clear();
        completionListeners = null;
        instance = null;
    }

    /**
     * Stops the location updates; {@link #start(Context)} starts them again.
     */
    public void stop() {
        stopUpdates();
        started = false;
    }

    public void setMockLocationAllowed(boolean allowed) {
        mockLocationAllowed = allowed;
    }

    public boolean getMockLocationAllowed() {
        return mockLocationAllowed;
    }

    /**
     * @return true when the user lets the library use a location provider
     */
    public boolean isLocationAccessEnabled() {
        return LocationUtils.isLocationAvailable();
    }

    /**
     * @return true when the last location came from a mock provider
     */
    public boolean isMockLocationEnabled() {
        Location location = lastLocation;
        return location != null && location.isFromMockProvider();
    }

    /**
     * Method reports whether or not the service is active
     *
     * @return true - if the service is active. false - otherwise.
     */
    public boolean isStarted() {
        return this.started;
    }

    /**
     * Method reports whether or not location providers are enabled.
     *
     * @return true if both checked providers are enabled
     */
    @SuppressWarnings("unused")
	public boolean isProvidersEnabled() {
        boolean enabled = (locationManager.isProviderEnabled(strings[25]) && locationManager.isProviderEnabled(strings[26]));

        return enabled;
    }

    /**
     * Method  determines whether the providers list is empty
     */
    public boolean isProvidersEmpty() {
        boolean empty = Settings.Secure.getString(context.getContentResolver(), strings[42]).equals("");

        return empty;
    }

    /**
     * Place an item in the queue
     *
     * @param listener is a callback
     */
    public void addListener(CompletionListener listener) {
        completionListeners.add(listener);
    }

    /**
     * Clear a listener from the controllers queue
     *
     * @param listener is a callback
     */
    public void removeListener(CompletionListener listener) {
        completionListeners.remove(listener);
    }

    /**
     * Location Listeners
     */

    /**
     * Add listener callback to see location change callbacks
     *
     * @param locationListener
     */
    public void addLocationListener(LocationListener locationListener) {
        locationListeners.add(locationListener);
    }

    /**
     * Remove a location callback to stop seeing location changes from this manager instance.
     *
     * @param locationListener
     */
    public void removeLocationListener(LocationListener locationListener) {
        locationListeners.remove(locationListener);
    }

    @Override
    public void onLocationChanged(final Location location) {
        handleLocation(location);
    }

    // Helper
    private void handleLocation(final Location location) {
        if (LibraryService.isStopped()) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[3] + lastLocation + strings[11]);
            return;
        }

        boolean empty = isProvidersEmpty();
        boolean significantChange = LocationUtils.isSignificantChange(location, lastLocation);

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[10] + lastLocation + strings[6]
                + strings[9] + location + strings[12] + significantChange + strings[2] + empty);

        boolean outageReported = false;
        if (empty && !paused) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[13] + location + strings[1]);

            updateLastLocation((Location) null);

            notifyLocationListeners((Location) null); //Send null to indicate a location outage

            // Notify all outstanding listeners with failure
            notifyCompletion(false, QPErrorFactory.getQPErrorFromCode(2090));

            outageReported = CallbackQueue.abortLoops == 0;
        }
        if (significantChange && !outageReported) {
            updateLastLocation(location);
            notifyLocationListeners(location); //Only when a significant change occurs do we notify listeners.
        }

        // Stop requesting updates when location became unavailable.
        locationAvailable = LocationUtils.isLocationAvailable();
        if (!locationAvailable) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[4]);
            stopUpdates();
            return;
        }

        // get the country code, starting a reverse geocode when it is stale
        final String country = getCountryCode();

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[5] + lastLocation + strings[7] + country);

        if (!CoreConfig.enabled) {
            return;
        }

        if ((country != null) && country.length() != 0) {

            if (cachedCountry == null || cachedCountry.length() == 0
                    || !cachedCountry.equals(country)) {
                this.cachedCountry = country;

                // Notify listeners whether the new country is allowed
                notifyCompletion((hasValidCountry()), null);
            }

        } else {
            this.cachedCountry = country;
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[8]);

            RequestManager.getInstance().fetchBackground(null, this, strings[0]);
        }
    }

    // Helpers
    final String reverseGeocodeCountry() {
        boolean go = CallbackQueue.abortLoops == 0;
        String result = null;
        try {
            final List<Address> addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), MAX_ADDRESSES);
            for (Address item : addresses) {
                if ((item.getCountryCode() != null) && (item.getCountryCode().length() > 0)) {
                    lastGeocodeTime = SystemClock.elapsedRealtime();
                    result = item.getCountryCode().toLowerCase(Locale.US);
                    lastAddress = item;
                    break;
                }
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[16]);
                if(!go)break;
            }
        } catch (final IOException e) {
            LibraryLogger.log(TAG, LogLevel.INFO, SecurityLevel.HIGH, strings[14] + e.getMessage());
        } catch (Exception e) {
            //another problem
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[15], e);
        }
        return result;
    }

    /**
     * Get the result of the reverse geocoding in terms of country code.
     *
     * @return String containing country code, <b>null</b> otherwise
     */
    public String getCountryCode() {

        String location = LocationUtils.getStoredCountry();
        if (location != null) {
            lastCountry = location;
            return location;
        } else {
            long nowTime = SystemClock.elapsedRealtime();
            long period = nowTime - lastGeocodeTime;

            if ((period >= ADDRESS_MAX_AGE_MS) || ((lastGeocodeTime == 0))) {
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[27]);

                // execute reverse geocode in the background
                new ReverseGeocodeTask(this, null).execute();
            }
            return lastCountry != null ? lastCountry : null;
        }
    }

    /**
     * get last known address
     */
    public Address getAddress() {

        long nowTime = SystemClock.elapsedRealtime();
        long period = nowTime - lastGeocodeTime;

        if ((period >= ADDRESS_MAX_AGE_MS) || ((lastGeocodeTime == 0)) || lastAddress == null) {
            // get new address
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[44]);
            // execute reverse geocode in the background
            new ReverseGeocodeTask(this, null).execute();
        }

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[43] + (lastAddress != null));

        return lastAddress;
    }

    private void notifyLocationListeners(final Location location) {
        boolean go = CallbackQueue.abortLoops ==0;
        for (LocationListener listener : locationListeners) {
            listener.onLocationChanged(location);
            if(!go)break;

        }
    }

    /**
     * Notify all outstanding completion listeners success or failure
     *
     * @param success is true if the success event occurred false otherwise
     * @param error   reference to error generated on failure, <b>null</b>
     *                otherwise
     */
    private void notifyCompletion(boolean success, QPError error) {

        boolean go = CallbackQueue.abortLoops ==0;

        for (CompletionListener listener : completionListeners) {
            notifyCompletionListener(success, error, listener);
            if(!go) break;
        }
    }

    /**
     * Call completion listeners in case of success or failure
     *
     * @param success  is true if the success event occurred false otherwise
     * @param error    reference to error generated on failure, <b>null</b>
     *                 otherwise
     * @param listener is a callback
     */
    private void notifyCompletionListener(boolean success, QPError error, CompletionListener listener) {
        boolean go = CallbackQueue.abortLoops == 0;
        if (success) {
            listener.onSuccess();
            if(go) return;
        }

        if (error == null) {
            String preferenceValue = PreferenceStore.getInstance().getValue(strings[36]);
            String extraPreferenceValue = PreferenceStore.getInstance().getValue(strings[32]);

            listener.onError(QPErrorFactory.getQPErrorFromCode(2005, strings[34] + cachedCountry + strings[33] + preferenceValue + strings[35] + extraPreferenceValue));
            if(go)return;
        }

        listener.onError(error);

    }

    /**
     * Check the country code and report to the listener whether it is allowed
     *
     * @param listener is a callback
     */
    public void requestCountryCode(final CompletionListener listener) {

        if (LibraryService.isStopped()) {

            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[20]);
            return;
        }

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[17] + listener + "");
        if (!CoreConfig.enabled) {
            listener.onSuccess();
            return;
        } else {
            refreshCachedCountry();
            if ((cachedCountry == null) || (cachedCountry.length() == 0)) {
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[19]);
                if (!SessionController.getInstance().isActive())
                    return;
                RequestManager.getInstance().fetchBackground(listener, this, strings[18]);
                if(CallbackQueue.abortLoops ==0)return;
            }
        }
        notifyCompletionListener(hasValidCountry(), null, listener);
    }

    private void refreshCachedCountry() {
        String country = LocationUtils.getStoredCountry();
        if (country != null && (country.length() > 0)) {
            cachedCountry = country;
        }

    }

    @Override
    public void onActionFailed(int command, ContentResponse response, Object object) {
        String message = strings[31] + response.getDecodedKey();
        response.release();
        QPError error = QPErrorFactory.getQPErrorFromCode(2005, message);
        if (object != null) {
            notifyCompletionListener(false, error, (CompletionListener) object);
            if(CallbackQueue.abortLoops ==0) return;
        }
        notifyCompletion(false, error);
    }

    @Override
    public void onActionError(int command, QPError error, Object object) {
        if (object != null) {
            notifyCompletionListener(false, error, (CompletionListener) object);
            if(CallbackQueue.abortLoops ==0) return;
        }
        notifyCompletion(false, error);

    }

    @Override
    public void onActionSucceeded(int command, ContentResponse response, Object object) {
        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[37] + command + strings[6] + response + "");
        response.release();
        if (object != null) {
            notifyCompletionListener(true, null, (CompletionListener) object);
            if(CallbackQueue.abortLoops ==0) return;
        }
        notifyCompletion(true, null);
    }

    /**
     * Return boolean indicating whether or not the country code is allowed
     *
     * @return true if if a valid country was found false otherwise
     */
    public boolean hasValidCountry() {
        if (CoreConfig.enabled) {
            return ((cachedCountry != null) && (LocationUtils.isValidCountry(cachedCountry) && !LocationUtils.isBlockedCountry(cachedCountry)));
        }
        return true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        boolean go = CallbackQueue.abortLoops ==0;
        for (LocationListener locationListener : locationListeners) {
            locationListener.onProviderDisabled(provider);
            if(!go)break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        boolean go = CallbackQueue.abortLoops ==0;
        for (LocationListener locationListener : locationListeners) {
            locationListener.onProviderEnabled(provider);
            if(!go)break;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        boolean go = CallbackQueue.abortLoops ==0;
        for (LocationListener locationListener : locationListeners) {
            locationListener.onStatusChanged(provider, status, extras);
            if(!go)break;
        }
    }

    // Device Controls //
    /**
     * Find the most accurate last known Location and request a fresh fix when
     * none is good enough.
     *
     * @return Best location fix found
     */
    private Location findBestLastLocation() {
        boolean b = CallbackQueue.abortLoops ==0;
        Location bestLastLocation = null;
        if (locationManager != null) {
            LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[39]);

            float bestAccuracy = Float.MAX_VALUE;
            long bestTime = Long.MAX_VALUE;

            search: {
                if (isProvidersEmpty()) {
                    LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[40]);
                    if(b)break search;
                }

                final List<String> matchingProviders = locationManager.getAllProviders();
                for (final String provider : matchingProviders) {
                    final Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        final float accuracy = location.getAccuracy();
                        // the fix's age, compared below with the limit for a usable fix
                        final long time = System.currentTimeMillis() - location.getTime();

                        if ((time < LAST_LOCATION_MAX_AGE_MS) && (accuracy < bestAccuracy)) {
                            bestLastLocation = location;
                            bestAccuracy = accuracy;
                            bestTime = time;
                            if(b)continue;
                        }

                        // Fall back to an older fix while no accurate one was found.
                        if ((time > LAST_LOCATION_MAX_AGE_MS) && (bestAccuracy == Float.MAX_VALUE)
                                && (time < bestTime)) {
                            bestLastLocation = location;
                            bestTime = time;
                        }
                    }
                    if(!b)break;
                }
            }

            if (locationManager != null
                    && ((bestTime > LAST_LOCATION_MAX_AGE_MS) || (bestAccuracy > ACCURACY_THRESHOLD_M))) {
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[41]);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_LOW);
                criteria.setPowerRequirement(Criteria.POWER_LOW);

                String provider = locationManager.getBestProvider(criteria, true);
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[38] + provider);

                if (provider != null) {

                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        }
        return bestLastLocation;
    }

    /**
     * Get latest available latitude value
     *
     * @return Latitude value
     */
    public double getLatitude() {
        refreshState();
        double latitude = 0;
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        } else {
            updateLastLocation(findBestLastLocation());
            latitude = lastLocation == null ? 0 : lastLocation.getLatitude();
        }
        return latitude;
    }

    /**
     * Get latest available longitude value
     *
     * @return Longitude value
     */
    public double getLongitude() {
        refreshState();
        double longitude = 0;
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        } else {
            updateLastLocation(findBestLastLocation());
            longitude = lastLocation == null ? 0 : lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Get latest available location
     *
     * @return Location object
     */
    public Location getLocation() {
        refreshState();
        Location location = lastLocation;
        if (location != null) {
            location = lastLocation;
        } else {
            updateLastLocation(findBestLastLocation());
            location = lastLocation;
        }
        return location;
    }

    /*
     * Doesn't block any incoming location callbacks but when it is paused it
     * doesn't make any subsequent calls to the callsite which consumes the
     * location callbacks.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    // Helpers
    private void updateLastLocation(Location location) {
        if (location == null) {
            lastFixTime = 0;
            if(CallbackQueue.abortLoops!=0)
                lastFixTime = SystemClock.elapsedRealtime();
        } else {
            lastFixTime = SystemClock.elapsedRealtime();
        }

        lastLocation = location;
    }


	private static final String[] strings;

	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/**
	 * Reverses the XOR obfuscation applied to the stored strings.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		int length = chars.length;
		int position = 0;
		while (position < length) {
			int key;
			switch (position % 5) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 56;
					break;
			}
			chars[position] = (char) (key ^ chars[position]);
			position++;
		}
		return new String(chars).intern();
	}
}
