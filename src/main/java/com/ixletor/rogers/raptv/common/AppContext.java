/*
 * Static facade over AppHolder.app; every call reads the context it holds. AppHolder.init must
 * have run first, or getContext returns null and the other methods throw NullPointerException.
 */
package com.ixletor.rogers.raptv.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

/**
 * Static access to the application context held by AppHolder and to what it tells about the app
 * and the device.
 */
public final class AppContext
{
	private AppContext()
	{
	}

	public static Context getContext()
	{
		return AppHolder.app.getContext();
	}

	public static boolean isTablet()
	{
		return AppHolder.app.isTablet();
	}

	public static String getVersionName()
	{
		return getPackageInfo().versionName;
	}

	public static int getVersionCode()
	{
		return getPackageInfo().versionCode;
	}

	/**
	 * Options for decoding downloaded images: 16-bit colour, half the memory of the default.
	 */
	public static BitmapFactory.Options getBitmapOptions()
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel against four for ARGB_8888 and has no alpha channel,
		// so transparent images lose their transparency.
		options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		return options;
	}

	private static PackageInfo getPackageInfo()
	{
		final Context context = getContext();
		try
		{
			// Queried on every call with flags 0; only basic fields such as versionName and
			// versionCode are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The running app's own package name is expected to resolve; if it does not, the
			// checked exception becomes unchecked.
			throw new IllegalStateException(e);
		}
	}
}
