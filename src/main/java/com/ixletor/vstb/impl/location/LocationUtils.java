/*
 * Static helpers over the application context from LibraryManager: they check location
 * permissions, ask LocationManager whether an allowed provider is on, read the network's country
 * from TelephonyManager, and compare fixes and country codes. The blocked-country set is shared
 * mutable state filled elsewhere, and lookups lower-case a code before checking it.
 */
package com.ixletor.vstb.impl.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.ixletor.vstb.exposed.LibraryManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Location facts for the {@link LocationController}: permissions, providers, the country the
 * network reports, and whether a new fix differs enough from the last.
 */
final class LocationUtils {

    /** A fix farther than this from the last one, in meters, is a significant change. */
    static final float SIGNIFICANT_DISTANCE_M = 500;

    /** Countries in which content may not be played (ISO 3166 codes, lower case). */
    static final Set<String> BLOCKED_COUNTRIES = Collections.synchronizedSet(new HashSet<String>());

    private LocationUtils() {
    }

    private static Context context() {
        return LibraryManager.getApplicationContext();
    }

    /**
     * @return the country of the mobile network, in lower case, or null when there is none
     */
    static String getStoredCountry() {
        TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an empty country both end as null.
        String country = manager == null ? null : manager.getNetworkCountryIso();
        // Locale.US keeps lower-casing fixed whatever the device language, so "US" always becomes
        // "us".
        return country == null || country.length() == 0 ? null : country.toLowerCase(Locale.US);
    }

    static boolean isGpsAllowed() {
        return context().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isNetworkAllowed() {
        // The fine permission alone is enough, since it also covers network location.
        return isGpsAllowed() || context().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when an allowed provider is enabled
     */
    static boolean isLocationAvailable() {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Each provider counts only when its permission is held; with the coarse permission alone
        // an enabled GPS provider is ignored.
        return (isGpsAllowed() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (isNetworkAllowed() && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    static boolean isSignificantChange(Location location, Location lastLocation) {
        if (location == null) {
            return false;
        }
        // The first fix is always significant; after that a fix 600 m away is, and one exactly 500
        // m away is not.
        return lastLocation == null || location.distanceTo(lastLocation) > SIGNIFICANT_DISTANCE_M;
    }

    static boolean isValidCountry(String country) {
        // Only the length is checked: "us" and "zz" pass, "usa" and "" fail.
        return country != null && country.length() == 2;
    }

    static boolean isBlockedCountry(String country) {
        // The country must not be null; "DE" matches a stored "de".
        return BLOCKED_COUNTRIES.contains(country.toLowerCase(Locale.US));
    }
}
