package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

/**
 * Requests the subscription check on success, or shows the sign-in required preference on failure.
 */
final class SubscriptionStatusListener implements LoginListener2 {
	/**
	 * The fragment that is requesting the subscription check
	 */
	final MySubscriptionsPreferenceFragment fragment;

	SubscriptionStatusListener(MySubscriptionsPreferenceFragment fragr) {
		this.fragment = fragr;
	}

	@Override
	public final void onSuccess() {
		// Login callbacks may arrive off the UI thread, so the follow-up is posted to it.
		// Nothing is posted once the fragment has left its activity.
		android.app.Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new SubscriptionCheckRunnable(this));
		}
	}

	@Override
	public final void onFailure() {
		// On login failure the sign-in prompt is posted to the UI thread rather than added to the
		// screen directly.
		android.app.Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ShowSignInRequiredRunnable(this));
		}
	}
}
