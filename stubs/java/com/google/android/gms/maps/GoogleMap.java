// Stand-in for Google Maps' GoogleMap (outside library): a map that draws nothing but keeps its
// camera, its markers, its location source and its long-click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	private final List<Marker> markers = new ArrayList<Marker>();

	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	private LocationSource locationSource;

	private OnMapLongClickListener longClickListener;

	private boolean myLocationEnabled;

	public final void setLocationSource(final LocationSource source)
	{
		this.locationSource = source;
	}

	public final void setOnMapLongClickListener(final OnMapLongClickListener listener)
	{
		this.longClickListener = listener;
	}

	public final void setMyLocationEnabled(final boolean enabled)
	{
		// Only stored: the real map would activate its location source here, and this stub never
		// does.
		this.myLocationEnabled = enabled;
	}

	public final void animateCamera(final CameraUpdate update)
	{
		// The camera jumps at once, where the real map animates there over time.
		this.cameraPosition = update.position;
	}

	public final CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}

	public final Marker addMarker(final MarkerOptions options)
	{
		final Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * A long press on the map's view picks the point under the camera.
	 */
	final void longClickAtCamera()
	{
		if (longClickListener != null)
		{
			longClickListener.onMapLongClick(cameraPosition.target);
		}
	}

	public interface OnMapLongClickListener
	{
		void onMapLongClick(LatLng point);
	}
}
