/*
 * Click handler that clears the mock location and then refreshes the owning options screen, so its
 * latitude and longitude fields go blank.
 */
package com.ixletor.rogers.raptv.common;

import android.view.View;

import com.ixletor.rogers.raptv.location.LocationProvider;

final class ClearMockLocationListener implements View.OnClickListener
{
	final HiddenOptionsActivity activity;
	
	ClearMockLocationListener(final HiddenOptionsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view)
	{
		LocationProvider.getInstance().setMockLocation(null);
		
		activity.updateLocationDisplay();
	}
}
