// Stand-in for Google Play services' GooglePlayServicesUtil (outside library): Play services count
// as available when their package is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil
{
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(final Context context)
	{
		try
		{
			// Only checks that the package is installed; the real method also checks its version
			// and whether it is enabled.
			context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
