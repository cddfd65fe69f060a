/*
 * Dismiss handler of the permission dialog. Unless the Yes button has set POSITIVE_FLAG in the
 * shared Bundle, it recreates the host activity, so onCreate runs again.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

final class PermissionDismissListener implements DialogInterface.OnDismissListener
{
	final CommonActivity activity;

	final Bundle extras;

	final Activity hostActivity;

	PermissionDismissListener(final CommonActivity activity, final Bundle extras, final Activity hostActivity)
	{
		this.activity = activity;
		this.extras = extras;
		this.hostActivity = hostActivity;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		if (!extras.getBoolean("POSITIVE_FLAG", false))
		{
			// Reopen the same activity
			hostActivity.recreate();
		}
	}
}
