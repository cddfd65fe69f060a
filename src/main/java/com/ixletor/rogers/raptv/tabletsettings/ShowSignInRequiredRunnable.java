package com.ixletor.rogers.raptv.tabletsettings;

/**
 * Adds the "need to sign in" preference to the main screen
 */
final class ShowSignInRequiredRunnable implements Runnable {
	/**
	 * The listener that owns this runnable
	 */
	final SubscriptionStatusListener listener;

	ShowSignInRequiredRunnable(SubscriptionStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Adds the sign-in preference each time this runs; nothing here checks whether it is
		// already on the screen.
		listener.fragment.getPreferenceScreen().addPreference(listener.fragment.mSignInRequiredPreference);
	}
}
