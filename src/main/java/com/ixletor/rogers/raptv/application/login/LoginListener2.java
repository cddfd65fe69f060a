package com.ixletor.rogers.raptv.application.login;

/**
 * Every login flow ends in exactly one of these two calls when a listener is given.
 */
public interface LoginListener2 {
	/**
	 * The call was a success, attempt to continue with the original request.
	 */
	void onSuccess();

	/**
	 * The call or attempt to log in has failed, the original request should
	 * fail too, as no user is logged in or authorized to perform the feature.
	 */
	void onFailure();
}
