/*
 * Unless the activity is finishing, hides the progress, shows a cancelable confirmation whose OK
 * button only closes it, and checks the subscription box.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixletor.rodo.R;

/**
 * Displays the confirmation message for subscribing
 */
final class SubscribeSuccessRunnable implements Runnable {
	/**
	 * The activity that we're telling the user about their subscription status
	 */
	final Activity activity;
	/**
	 * The fragment that owns the activity we're telling the user about
	 */
	final MySubscriptionsPreferenceFragment fragment;

	SubscribeSuccessRunnable(MySubscriptionsPreferenceFragment fragment, Activity act) {
		this.activity = act;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			fragment.hideProgress();
			new AlertDialog.Builder(activity).setMessage(R.string.label_live_subscription_confirmation).setCancelable(true).setPositiveButton(R.string.button_ok, null).create().show();
			// Checked after the dialog is shown, whatever the box showed before the reply.
			fragment.mSubscriptionPreference.setChecked(true);
		}
	}
}
