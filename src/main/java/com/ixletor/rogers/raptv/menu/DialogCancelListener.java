/*
 * Runs whenever the sign-out prompt is cancelled, including through DialogCancelClickListener, and
 * has the owning OptionsMenuController dismiss that prompt.
 */
package com.ixletor.rogers.raptv.menu;

import android.content.DialogInterface;

/** Handles the cancellation of the sign-out prompt. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.owner.dismissSignOutDialog();
	}

	final OptionsMenuController owner;
}
