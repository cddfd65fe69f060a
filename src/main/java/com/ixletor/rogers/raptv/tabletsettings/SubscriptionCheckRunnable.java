package com.ixletor.rogers.raptv.tabletsettings;

/**
 * Checks the user's subscription status.
 */
final class SubscriptionCheckRunnable implements Runnable {
	/**
	 * The listener that owns this runnable
	 */
	final SubscriptionStatusListener listener;

	SubscriptionCheckRunnable(SubscriptionStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// This runs on the UI thread and starts the fragment's subscription check.
		listener.fragment.requestSubscriptionCheck();
	}
}
