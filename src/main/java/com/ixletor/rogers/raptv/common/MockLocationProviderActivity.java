/*
 * Map screen for choosing a mock location. On create it checks for Play services and the Maps app,
 * and if either is absent it shows a dialog that finishes the screen. Otherwise it centres the map
 * on the device location, or on a fixed fallback, and marks that point. A MockLocationSource
 * serves as both the map's location source and its long-press listener; it is attached on resume
 * and detached on pause. confirmMockLocation shows the dialog whose OK button stores the location
 * and finishes the screen.
 */
package com.ixletor.rogers.raptv.common;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.location.LocationProvider;

public class MockLocationProviderActivity extends CommonActivity
{
	/**
	 * Fallback map centre, used when no current location is available.
	 */
	private static final Location DEFAULT_LOCATION = new Location("Example office");

	static
	{
		DEFAULT_LOCATION.setLatitude(43.652527);
		DEFAULT_LOCATION.setLongitude(-79.381961);
	}

	private final MockLocationSource locationSource = new MockLocationSource();

	private GoogleMap map;

	/**
	 * Asks the user to confirm the given location as the mock location.
	 */
	static void confirmMockLocation(MockLocationProviderActivity activity, Location location)
	{
		// The labels are swapped relative to the button slots: Cancel sits in the positive slot
		// with no listener, and OK, in the negative slot, applies the location.
		new AlertDialog.Builder(activity).setMessage(R.string.mock_location_confirmation_dialog_message)
																		.setCancelable(true)
																		.setPositiveButton(R.string.button_cancel, null)
																		.setNegativeButton(R.string.button_ok, new ConfirmMockLocationListener(activity, location))
																		.create()
																		.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (checkPlayServices())
		{
			setContentView(R.layout.mock_location_provider_activity);
			
			if (this.map == null)
			{
				this.map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

				// If no map object is returned, the fragment is hidden and no location source,
				// listener or marker is set.
				if (this.map == null)
				{
					getFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.INVISIBLE);
				}
				else
				{
					this.map.setLocationSource(this.locationSource);
					this.map.setOnMapLongClickListener(this.locationSource);
					this.map.setMyLocationEnabled(true);
					
					Location currentLocation = LocationProvider.getInstance().getCurrentLocation(false);
					
					// When no current location comes back, the fixed fallback is used, so the
					// camera and marker always have a point.
					if (currentLocation == null)
					{
						currentLocation = DEFAULT_LOCATION;
					}

					// Zooms to level 12 on the chosen point and adds a marker there titled as the
					// current location.
					this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12));
					this.map.addMarker(new MarkerOptions()
							.position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
							.title(getResources().getString(R.string.mock_location_current_location_title)));
				}
			}
		}
	}

  @Override
	protected void onPause()
	{
		super.onPause();
		// Paired with attach in onResume, so the source is connected to this activity only between
		// resume and pause.
		this.locationSource.detach();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.locationSource.attach(this);
	}

	@Override
	protected final PageViewEvent getPageViewEvent()
	{
		return PageViewEvent.APPLICATION_SETTINGS;
	}

  /**
   * Check for Google Play Services and Google Maps
   */
	private boolean checkPlayServices()
	{
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
		{
			new AlertDialog.Builder(this).setMessage(R.string.gms_not_found_message)
																		.setPositiveButton(R.string.button_ok, new GmsMissingListener(this))
																		.setCancelable(false)
																		.create()
																		.show();
			return false;
		}

		try
		{
			// The lookup throws when the Maps app package is not installed, and any exception here
			// is treated as the app being missing.
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
		}
		catch (Exception e)
		{
			new AlertDialog.Builder(this).setMessage(R.string.maps_not_found_message)
																		.setPositiveButton(R.string.button_ok, new MapsMissingListener(this))
																		.setCancelable(false)
																		.create()
																		.show();
			return false;
		}

		return true;
	}
}
