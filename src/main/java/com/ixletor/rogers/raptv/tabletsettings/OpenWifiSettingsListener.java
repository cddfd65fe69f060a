package com.ixletor.rogers.raptv.tabletsettings;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listener that has the user open their wifi settings
 */
final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	/**
	 * The task that showed the dialog
	 */
	final SubscriptionErrorDialogRunnable task;

	OpenWifiSettingsListener(SubscriptionErrorDialogRunnable task) {
		super();
		this.task = task;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The dialog is cancelled first so that the cancel listener also runs before the settings
		// screen opens.
		dialog.cancel();
		Intent intent = new Intent("android.settings.WIFI_SETTINGS");
		// FLAG_ACTIVITY_NEW_TASK starts the settings screen in a task of its own rather than on
		// top of this app's stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		task.fragment.getActivity().startActivity(intent);
	}
}
