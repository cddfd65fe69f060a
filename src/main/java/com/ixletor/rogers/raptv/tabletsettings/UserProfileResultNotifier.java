package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;

/**
 * Sends a user profile result to our {@link UserProfilePreferenceFragment}.
 */
final class UserProfileResultNotifier implements Runnable {
	/**
	 * The callback that has notified us via {@link UserProfileCallback#onSuccess(OpenVideoResponse)}
	 */
	final UserProfileCallback callback;
	/**
	 * The user profile response we've received from the server
	 */
	final UserProfileResponse response;

	UserProfileResultNotifier(UserProfileCallback cb, UserProfileResponse response) {
		this.callback = cb;
		this.response = response;
	}

	@Override
	public final void run() {
		// Like the error notifier, this dereferences the callback's fragment as it is at run time,
		// and skips delivery if the fragment has been detached by then.
		if (callback.fragment != null) {
			callback.fragment.onUserProfileResult(response);
		}
	}
}
