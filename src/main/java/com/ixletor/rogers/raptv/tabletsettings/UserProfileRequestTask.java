package com.ixletor.rogers.raptv.tabletsettings;

/**
 * Runs the request for the user profile.
 */
final class UserProfileRequestTask implements Runnable {
	/**
	 * The listener whose fragment requests the user profile
	 */
	final ReLoginListener target;

	UserProfileRequestTask(final ReLoginListener target) {
		this.target = target;
	}

	@Override
	public final void run() {
		// Looks up the fragment through the listener when the task runs, not when it is built, so
		// it acts on whatever fragment the listener holds at that moment.
		target.fragment.requestUserProfile();
	}
}
