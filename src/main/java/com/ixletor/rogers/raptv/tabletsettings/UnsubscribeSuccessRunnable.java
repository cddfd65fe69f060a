package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixletor.rodo.R;

/**
 * Displays the confirmation message for unsubscribing
 */
final class UnsubscribeSuccessRunnable implements Runnable {
	/**
	 * The activity that we're telling the user about their subscription status
	 */
	final Activity activity;
	/**
	 * The fragment that owns the activity we're telling the user about
	 */
	final MySubscriptionsPreferenceFragment fragment;

	UnsubscribeSuccessRunnable(MySubscriptionsPreferenceFragment fragment, Activity act) {
		super();
		this.activity = act;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			fragment.hideProgress();
			// Passing a null listener to the positive button lets it simply dismiss the dialog.
			new AlertDialog.Builder(activity).setMessage(R.string.unsub_success).setCancelable(true).setPositiveButton(R.string.button_ok, null).create().show();
			// After a successful unsubscribe the checkbox is cleared, and only while the activity
			// is not finishing.
			fragment.mSubscriptionPreference.setChecked(false);
		}
	}
}
