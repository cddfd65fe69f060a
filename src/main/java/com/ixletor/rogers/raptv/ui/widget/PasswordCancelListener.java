/*
 * Forwards the cancellation of a dialog to the owner of the LocationSettingsDialogTask it was
 * built with, through notifyCancelled.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener {

	final LocationSettingsDialogTask view;

	PasswordCancelListener(LocationSettingsDialogTask view) {
		this.view = view;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		view.owner.notifyCancelled();
	}
}
