package com.ixletor.rogers.raptv.tabletsettings;

import android.content.DialogInterface;

/**
 * Called when the user cancels the error dialog. We hide the progress and show the sign-in required preference.
 */
final class SubscriptionErrorCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * The task we're listening for a cancellation from
	 */
	final SubscriptionErrorDialogRunnable task;

	SubscriptionErrorCancelListener(SubscriptionErrorDialogRunnable task) {
		this.task = task;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling is the only route in this dialog that hides the progress and adds the sign-in
		// preference.
		task.fragment.hideProgress();
		task.fragment.getPreferenceScreen().addPreference(task.fragment.mSignInRequiredPreference);
	}
}
