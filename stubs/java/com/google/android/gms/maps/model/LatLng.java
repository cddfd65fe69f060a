// Stand-in for Google Maps' LatLng (outside library): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng
{
	public final double latitude;

	public final double longitude;

	public LatLng(final double latitude, final double longitude)
	{
		// Stored unclamped and unwrapped, unlike Maps' LatLng.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
