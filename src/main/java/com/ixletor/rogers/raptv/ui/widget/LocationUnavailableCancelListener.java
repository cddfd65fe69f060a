package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

/**
 * <p>
 * A {@link DialogInterface.OnCancelListener} that cancels playback when the location dialog is cancelled.
 * </p>
 */
final class LocationUnavailableCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * <p>
	 * The owner.
	 * </p>
	 */
	final LocationUnavailableDialogTask task;

	LocationUnavailableCancelListener(LocationUnavailableDialogTask t) {
		task = t;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Runs on any cancel, including the one the settings button triggers.
		task.initializer.notifyCancelled();
	}
}
