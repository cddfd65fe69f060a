// Stand-in for Google Play services' ConnectionResult (outside library): the result codes that
// GooglePlayServicesUtil returns.
package com.google.android.gms.common;

public final class ConnectionResult
{
	public static final int SUCCESS = 0;

	public static final int SERVICE_MISSING = 1;

	private ConnectionResult()
	{
	}
}
