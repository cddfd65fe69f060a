// Stand-in for Google Maps' CameraPosition (outside library): where the camera points and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition
{
	public final LatLng target;

	public final float zoom;

	public CameraPosition(final LatLng target, final float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
