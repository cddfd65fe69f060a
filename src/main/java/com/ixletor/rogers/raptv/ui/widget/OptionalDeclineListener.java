package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

import com.ixletor.rogers.raptv.configuration.SettingsStore;

/**
 * <p>
 * A listener that handles the action on the optional message dialog.
 * </p>
 *
 */
final class OptionalDeclineListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * <p>
	 * The owner of this listener.
	 * </p>
	 */
	final MessageDialogTask task;

	OptionalDeclineListener(MessageDialogTask t) {
		task = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Stores that the user has seen and dismissed the optional message, then resumes the
		// content request with the saved location.
		SettingsStore.getInstance().putBoolean("optional_subscription_decline_option", true);

		// Continue with the content request
		task.initializer.requestContent(task.location);
	}
}
