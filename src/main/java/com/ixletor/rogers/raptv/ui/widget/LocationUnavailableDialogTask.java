package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * A task that builds a dialog to display when the location is unavailable, offering a shortcut to the location
 * settings.
 */
final class LocationUnavailableDialogTask implements Runnable {
	/**
	 * <p>
	 * The owner of the task.
	 * </p>
	 */
	final PlaybackInitializer initializer;

	LocationUnavailableDialogTask(PlaybackInitializer o) {
		initializer = o;
	}

	@Override
	public final void run() {
		// Skipped once stopped. Cancel and back are both routed through the cancel listener, which
		// ends playback.
		if (!initializer.cancelled) {
			new ErrorDialogBuilder(initializer.context)
					.setMessage(
							initializer.context.getString(R.string.alert_geo_restriction_location_unavailable_right_now))
					.setNegativeLabel(R.string.button_cancel).setCancelListener(new LocationUnavailableCancelListener(this))
					.setPositiveButton(R.string.button_location_settings, new LocationSettingsClickListener(this))
					.setPageEvent(PageViewEvent.ASSET_DETAILS).build();
		}
	}
}
