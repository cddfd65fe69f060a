/*
 * OK handler for the missing Google Maps app dialog: it dismisses the dialog and finishes the map
 * screen, leaving the mock location unchanged.
 */
package com.ixletor.rogers.raptv.common;

import android.content.DialogInterface;

final class MapsMissingListener implements DialogInterface.OnClickListener
{
	final MockLocationProviderActivity activity;
	
	MapsMissingListener(final MockLocationProviderActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		activity.finish();
	}
}
