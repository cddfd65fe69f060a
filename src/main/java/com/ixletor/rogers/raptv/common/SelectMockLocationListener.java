/*
 * Click handler on the options screen that opens the map screen, where a mock location is chosen.
 */
package com.ixletor.rogers.raptv.common;

import android.content.Intent;
import android.view.View;

final class SelectMockLocationListener implements View.OnClickListener
{
	final HiddenOptionsActivity activity;
	
	SelectMockLocationListener(final HiddenOptionsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view)
	{
		final Intent intent = new Intent(activity, MockLocationProviderActivity.class);
		
		activity.startActivity(intent);
	}
}
