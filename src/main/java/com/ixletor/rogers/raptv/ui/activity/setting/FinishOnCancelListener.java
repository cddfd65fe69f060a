/*
 * Finishes the user profile settings activity when the dialog it is attached to is cancelled, as
 * with the profile error dialog.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
	final UserProfileSettingsActivity activity;
	
	FinishOnCancelListener(UserProfileSettingsActivity activity) { this.activity = activity; }
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}

}
