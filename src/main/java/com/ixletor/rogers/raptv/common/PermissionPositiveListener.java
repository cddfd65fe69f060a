/*
 * Yes button of the permission dialog. It sets POSITIVE_FLAG in the Bundle shared with
 * PermissionDismissListener before dismissing, so the dismissal that follows does not recreate the
 * activity. It then asks for the missing permissions, and the answer arrives in
 * CommonActivity.onRequestPermissionsResult.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixletor.rogers.raptv.permissions.TVXPermission;

final class PermissionPositiveListener implements DialogInterface.OnClickListener
{
	final CommonActivity activity;

	final Bundle extras;

	final TVXPermission permission;

	final Activity hostActivity;

	PermissionPositiveListener(final CommonActivity activity, final Bundle extras, final TVXPermission permission, final Activity hostActivity)
	{
		this.activity = activity;
		this.extras = extras;
		this.permission = permission;
		this.hostActivity = hostActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		extras.putBoolean("POSITIVE_FLAG", true);
		dialog.dismiss();
		permission.requestPermissions(hostActivity);
	}
}
