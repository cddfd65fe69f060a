/*
 * Settings screen that shows the current mock location's latitude and longitude. One button opens
 * the map picker and another clears the mock location. The display is refreshed on every resume,
 * so a location picked on the map screen appears on return, and the clear listener refreshes it
 * directly.
 */
package com.ixletor.rogers.raptv.common;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.location.LocationProvider;

public class HiddenOptionsActivity extends CommonActivity
{
	private TextView latitudeView;

	private TextView longitudeView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Unlike the CommonActivity default, which hides the action bar, this screen shows it with
		// an up button that onOptionsItemSelected turns into finish.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().show();
		setContentView(R.layout.activity_hidden_options);

		this.latitudeView = (TextView) findViewById(R.id.mock_location_latitude);
		this.longitudeView = (TextView) findViewById(R.id.mock_location_longitude);

		final View selectMockLocation = findViewById(R.id.select_mock_location);
		selectMockLocation.setOnClickListener(new SelectMockLocationListener(this));

		final View clearMockLocation = findViewById(R.id.clear_mock_location);
		clearMockLocation.setOnClickListener(new ClearMockLocationListener(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		updateLocationDisplay();
	}

	@Override
	protected final PageViewEvent getPageViewEvent()
	{
		return PageViewEvent.APPLICATION_SETTINGS;
	}

	final void updateLocationDisplay()
	{
		final Location location = LocationProvider.getInstance().getMockLocation();

		if (location != null)
		{
			this.latitudeView.setText(String.valueOf(location.getLatitude()));
			this.longitudeView.setText(String.valueOf(location.getLongitude()));
		}
		else
		{
			// No mock location is set, so both fields are emptied.
			this.latitudeView.setText(null);
			this.longitudeView.setText(null);
		}
	}
}
