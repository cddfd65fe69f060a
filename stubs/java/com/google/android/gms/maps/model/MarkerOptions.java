// Stand-in for Google Maps' MarkerOptions (outside library): the position and title of a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng position;

	private String title;

	public MarkerOptions position(final LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(final String title)
	{
		this.title = title;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}
}
