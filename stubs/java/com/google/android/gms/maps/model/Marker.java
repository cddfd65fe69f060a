// Stand-in for Google Maps' Marker (outside library): a marker added to the map.
package com.google.android.gms.maps.model;

public final class Marker
{
	private final MarkerOptions options;

	public Marker(final MarkerOptions options)
	{
		this.options = options;
	}

	public LatLng getPosition()
	{
		return options.getPosition();
	}

	public String getTitle()
	{
		return options.getTitle();
	}
}
