package com.ixletor.vstb.hidden.utils;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;

import com.ixletor.vstb.impl.location.LocationController;

/**
 * Hidden
 */
public final class ExposedLocationUtil
{
	private ExposedLocationUtil()
	{}

	/**
	 * Every method delegates to the LocationController singleton, and this class keeps no state of
	 * its own.
	 */
	public static void addListener(LocationListener listener)
	{
		LocationController.getInstance().addLocationListener(listener);
	}

	public static void removeListener(LocationListener listener)
	{
		LocationController.getInstance().removeLocationListener(listener);
	}

	public static String getCountryCode()
	{
		return LocationController.getInstance().getCountryCode();
	}

    public static Address getAddressInformation()
    {
        return LocationController.getInstance().getAddress();
    }

    public static double getLatitude()
    {
		return LocationController.getInstance().getLatitude();
	}

    public static double getLongitude()
    {
		return LocationController.getInstance().getLongitude();
	}

    public static Location getLocation()
    {
		return LocationController.getInstance().getLocation();
	}

    public static boolean isStarted()
    {
		return LocationController.getInstance().isStarted();
	}

    /**
     * This passes the context on to the controller. The order in which callers must call init and
     * the other methods is set there, not here.
     */
    public static void init(Context context)
    {
		LocationController.getInstance().start(context);
	}

	/**
	 * Use this method to allow or disallow mock locations.
	 */
    public static void setMockLocationAllowed(boolean enabled)
    {
		LocationController.getInstance().setMockLocationAllowed(enabled);
	}

	/**
	 * Check if mock locations are allowed, as set by setMockLocationAllowed.
	 * @return boolean
	 */
    public static boolean getMockLocationAllowed()
    {
		return LocationController.getInstance().getMockLocationAllowed();
	}

	/**
	 * Check if user has enabled the location access in the setting.
	 */
    public static boolean isLocationAccessEnabled()
    {
		return LocationController.getInstance().isLocationAccessEnabled();
	}

	/**
	 * Check if the location is mock or not.
	 * @return boolean
	 */
    public static boolean isMockLocationEnabled()
    {
		return LocationController.getInstance().isMockLocationEnabled();
	}
}
