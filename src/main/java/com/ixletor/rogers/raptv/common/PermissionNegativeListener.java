/*
 * No button of the permission dialog: it finishes the host activity without requesting any
 * permission.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.content.DialogInterface;

final class PermissionNegativeListener implements DialogInterface.OnClickListener
{
	final CommonActivity activity;
	
	final Activity hostActivity;

	PermissionNegativeListener(final CommonActivity activity, final Activity hostActivity)
	{
		this.activity = activity;
		this.hostActivity = hostActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		hostActivity.finish();
	}
}
