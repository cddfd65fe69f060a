package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * This callback receives callbacks from the request we make for user a profile, namely the {@link #onSuccess(OpenVideoResponse)}
 * and {@link #onFailure(OpenVideoResult)} functions.
 */
final class UserProfileCallback implements ResponseCallback {
	/**
	 * The fragment that has registered with us
	 */
	UserProfilePreferenceFragment fragment;

	/**
	 * Creates a new user profile callback tied to <code>fragment</code>
	 */
	UserProfileCallback(UserProfilePreferenceFragment fragr) {
		this.fragment = fragr;
	}

	@Override
	public final void onSuccess(final OpenVideoResponse result) {
		// The cast assumes this callback is only registered for user profile requests; any other
		// response type throws ClassCastException here.
		UserProfileResponse response = (UserProfileResponse) result;
		if (fragment != null) {
			// The result is handed to the UI thread because the fragment's views may only be
			// touched there. After detach() the null check drops the result.
			fragment.getActivity().runOnUiThread(new UserProfileResultNotifier(this, response));
		}
	}

	@Override
	public final void onFailure(final OpenVideoResult params) {
		if (fragment != null) {
			// Failures take the same route to the UI thread as successes, and they are dropped in
			// the same way once the fragment is detached.
			fragment.getActivity().runOnUiThread(new UserProfileErrorNotifier(this, params));
		}
	}


	/**
	 * Detaches the fragment so that later results are no longer forwarded.
	 */
	public final void detach() {
		// Notifiers that are already queued still read callback.fragment when they run, so
		// clearing it here can leave them reading null.
		this.fragment = null;
	}
}
