package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * <p>
 * Listens for a click on the location settings button in {@link LocationUnavailableDialogTask}.
 * </p>
 */
final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	/**
	 * <p>
	 * The owner of this listener.
	 * </p>
	 */
	final LocationUnavailableDialogTask task;

	LocationSettingsClickListener(LocationUnavailableDialogTask t) {
		task = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancelling the dialog also fires the cancel listener, so playback is cancelled before
		// the settings screen opens.
		dialog.cancel();
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is needed because the context may not be an Activity.
		gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		task.initializer.context.startActivity(gpsOptionsIntent);
	}
}
