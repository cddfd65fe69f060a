/*
 * Unless the activity is finishing, applies a subscription status reply: it hides the progress and
 * shows the fragment's single checkbox.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.preference.PreferenceScreen;

import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;

/**
 * Replaces the screen's rows with the subscription checkbox, set to the status received.
 */
final class SubscriptionCheckSuccessRunnable implements Runnable {
	final Activity activity;
	final SubscriptionStatusResponse response;
	final MySubscriptionsPreferenceFragment fragment;

	SubscriptionCheckSuccessRunnable(MySubscriptionsPreferenceFragment fragment, Activity act, SubscriptionStatusResponse response) {
		this.fragment = fragment;
		this.activity = act;
		this.response = response;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			fragment.hideProgress();
			PreferenceScreen screen = fragment.getPreferenceScreen();
			// The checkbox is a reused field, so removeAll keeps it from being added twice and
			// drops a "not available" row left by an earlier error.
			screen.removeAll();
			// Boolean.TRUE.equals maps a null status to unchecked.
			fragment.mSubscriptionPreference.setChecked(Boolean.TRUE.equals(response.getStatus()));
			fragment.mSubscriptionPreference.setSummary(response.getSubscriptionMessage());
			screen.addPreference(fragment.mSubscriptionPreference);
		}
	}
}
