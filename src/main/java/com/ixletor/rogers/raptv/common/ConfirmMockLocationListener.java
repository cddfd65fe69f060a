/*
 * Dialog button handler that stores the chosen location as the mock location and finishes the map
 * screen; the options screen shows the new coordinates when it resumes.
 */
package com.ixletor.rogers.raptv.common;

import android.content.DialogInterface;
import android.location.Location;

import com.ixletor.rogers.raptv.location.LocationProvider;

final class ConfirmMockLocationListener implements DialogInterface.OnClickListener
{
	final MockLocationProviderActivity activity;
	
	final Location location;
	
	ConfirmMockLocationListener(final MockLocationProviderActivity activity, final Location location)
	{
		this.activity = activity;
		this.location = location;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		LocationProvider.getInstance().setMockLocation(this.location);
		activity.finish();
	}
}
