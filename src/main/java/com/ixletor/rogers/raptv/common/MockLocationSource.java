/*
 * Sends a map's long clicks to two consumers: the map's own location layer, through the listener
 * it hands over in activate, and the attached MockLocationProviderActivity for confirmation. The
 * map sets and clears the listener, and the activity attaches and detaches itself, independently.
 * A click reaches whichever of the two is present.
 */
package com.ixletor.rogers.raptv.common;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

/**
 * Location source of the mock-location map: a long click on the map offers the point as the mock
 * location, while an activity is attached.
 */
final class MockLocationSource implements LocationSource, GoogleMap.OnMapLongClickListener
{
	private MockLocationProviderActivity activity;

	private OnLocationChangedListener listener;

	final void attach(final MockLocationProviderActivity activity)
	{
		this.activity = activity;
	}

	final void detach()
	{
		this.activity = null;
	}

	@Override
	public final void activate(final OnLocationChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void deactivate()
	{
		this.listener = null;
	}

	@Override
	public final void onMapLongClick(final LatLng point)
	{
		// The provider name "mock" only labels the fix. Only latitude and longitude are set, so
		// time and accuracy keep Location's defaults.
		final Location location = new Location("mock");
		location.setLatitude(point.latitude);
		location.setLongitude(point.longitude);
		if (listener != null)
		{
			// The map shows the new point before the activity is asked to confirm it.
			listener.onLocationChanged(location);
		}
		if (activity != null)
		{
			MockLocationProviderActivity.confirmMockLocation(activity, location);
		}
	}
}
