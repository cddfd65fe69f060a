/*
 * Handles a button by cancelling the dialog instead of dismissing it, so the dialog's cancel
 * listener also runs. A null dialog is ignored.
 */
package com.ixletor.rogers.raptv.menu;

import android.content.DialogInterface;

/** Cancels the dialog. */
final class DialogCancelClickListener implements DialogInterface.OnClickListener {
	DialogCancelClickListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	final OptionsMenuController owner;
}
