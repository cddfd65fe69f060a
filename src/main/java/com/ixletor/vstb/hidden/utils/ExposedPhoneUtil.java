/*
 * Gathers device, operator and application facts from static fields, Android settings, Build
 * values and the telephony service. The device type and application id are set by the client and
 * kept in static fields that the getters read back; everything else is queried fresh on each call.
 * Operator lookups all go through the application context's TelephonyManager and turn empty or
 * malformed answers into 0 or null rather than throwing.
 */
package com.ixletor.vstb.hidden.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixletor.vstb.hidden.internal.DeviceManager;
import com.ixletor.vstb.hidden.internal.ExposedLibraryConfiguration;

/**
 * Hidden
 * <p>
 * Facts about the phone, its operator and the application, for the event logger and the client.
 */
public final class ExposedPhoneUtil
{
	/**
	 * The kinds of device the client can declare itself.
	 */
	public enum DeviceType
	{
		Phone, Tablet
	}

	public static boolean alternateFlow;

	private static final String OS_PLATFORM = "Android";

	/**
	 * Null until setDeviceType is called; while null, getDeviceType asks DeviceManager instead.
	 */
	private static DeviceType sDeviceType;
	private static String sAppId;

	private ExposedPhoneUtil()
	{}

	public static void setDeviceType(DeviceType deviceType)
	{
		sDeviceType = deviceType;
	}

	/**
	 * @return the type the client declared, else the one the device's screen suggests
	 */
	public static String getDeviceType(Context context)
	{
		// setDeviceType(Tablet) makes this return "Tablet" whatever DeviceManager would report.
		if (sDeviceType != null)
		{
			return sDeviceType.name();
		}
		return DeviceManager.getInstance(context).getDeviceType();
	}

	public static void setAPPId(String appId)
	{
		// No check is made: null clears the id, and getAPPId returns null until it is set.
		sAppId = appId;
	}

	public static String getAPPId()
	{
		return sAppId;
	}

	public static String getDeviceID(Context context)
	{
		// Read from secure settings on every call, not cached here.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceName()
	{
		return Build.MODEL;
	}

	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public static String getOSPlatform()
	{
		return OS_PLATFORM;
	}

	public static String getOSReleaseVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getVSTBVersion()
	{
		return ExposedLibraryConfiguration.API_VERSION + '.' + ExposedLibraryConfiguration.API_REVISION + '.'
				+ ExposedLibraryConfiguration.MINOR_BUILD_NUMBER;
	}

	/**
	 * @return the application's version name, or null if the package cannot be read
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			// Flag 0 asks only for the basic package info, which is enough for versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * @return the mobile network code of the current operator, or 0 if there is none
	 */
	public static int getMobileNetworkCode(Context context)
	{
		String operator = getTelephonyManager(context).getNetworkOperator();
		// The operator string is the 3-digit country code followed by the network code, so three
		// characters or fewer leave no network code.
		if (operator == null || operator.length() <= 3)
		{
			return 0;
		}
		try
		{
			// "310260" gives 260; leading zeros are lost, so "31001" gives 1.
			return Integer.parseInt(operator.substring(3));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static String getOperatorName(Context context)
	{
		return getTelephonyManager(context).getNetworkOperatorName();
	}

	/**
	 * @return the SIM's country code, or null if there is no SIM
	 */
	public static String getSimCountryIso(Context context)
	{
		String country = getTelephonyManager(context).getSimCountryIso();
		// An empty string becomes null as well, so callers need test only for null.
		return country == null || country.length() == 0 ? null : country;
	}

	private static TelephonyManager getTelephonyManager(Context context)
	{
		return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
}
