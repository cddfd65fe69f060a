package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;

/**
 * Sends a user profile error to our {@link UserProfilePreferenceFragment}.
 */
final class UserProfileErrorNotifier implements Runnable {
	/**
	 * The callback that has notified us via {@link UserProfileCallback#onFailure(OpenVideoResult)}
	 */
	final UserProfileCallback callback;
	/**
	 * The error that occurred that we're notifying the fragment of
	 */
	final OpenVideoResult error;

	UserProfileErrorNotifier(UserProfileCallback cb, OpenVideoResult response) {
		this.callback = cb;
		this.error = response;
	}

	@Override
	public final void run() {
		// Reads callback.fragment when the notifier runs, not when it is queued. If detach() ran
		// in between, the fragment is null here.
		UserProfilePreferenceFragment fragment = callback.fragment;
		if (fragment != null) {
			fragment.onUserProfileError(error);
		}
	}
}
