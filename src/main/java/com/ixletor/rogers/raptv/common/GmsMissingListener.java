/*
 * OK handler for the missing Google Play services dialog: it dismisses the dialog and finishes the
 * map screen, which cannot work without those services.
 */
package com.ixletor.rogers.raptv.common;

import android.content.DialogInterface;

final class GmsMissingListener implements DialogInterface.OnClickListener
{
	final MockLocationProviderActivity activity;
	
	GmsMissingListener(final MockLocationProviderActivity activity)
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
