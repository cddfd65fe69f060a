// Stand-in for Google Maps' CameraUpdateFactory (outside library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	/**
	 * Works without MapsInitializer here, unlike Google Maps, whose CameraUpdateFactory throws
	 * until the maps library is initialized.
	 */
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom)
	{
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
