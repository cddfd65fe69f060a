package com.ixletor.rogers.raptv.ui.widget;

import android.content.DialogInterface;

/**
 * <p>
 * A listener that handles the decline action on the subscription confirm dialog.
 * </p>
 *
 */
final class SubscriptionDeclineListener implements android.content.DialogInterface.OnClickListener {
	/**
	 * <p>
	 * The owner of the listener.
	 * </p>
	 */
	final SubscriptionDialogTask task;

	SubscriptionDeclineListener(SubscriptionDialogTask t) {
		task = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Declining ends the flow here; no subscription request is sent.
		task.initializer.notifyCancelled();
	}
}
