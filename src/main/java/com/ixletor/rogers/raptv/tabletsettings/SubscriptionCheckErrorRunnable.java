/*
 * Maps the error code to an OpenVideoErrorType once and takes one outcome; nothing happens while
 * the activity is finishing.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;
import android.preference.PreferenceScreen;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Handles a failed subscription check: an expired sign-in signs in again, a 3G fallback offers the
 * Wi-Fi settings, and any other error shows the "not available" row and the error.
 */
final class SubscriptionCheckErrorRunnable implements Runnable {
	final Activity activity;
	final OpenVideoResult error;
	final MySubscriptionsPreferenceFragment fragment;

	SubscriptionCheckErrorRunnable(MySubscriptionsPreferenceFragment fragment, Activity act, OpenVideoResult err) {
		this.fragment = fragment;
		this.activity = act;
		this.error = err;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			OpenVideoErrorType type = OpenVideoErrorType.findByCode(error.getErrorCode());
			// The re-login and fallback paths return before hideProgress, so this runnable does
			// not hide the progress on them.
			if (type == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN) {
				fragment.requestReLogin(error);
				return;
			}
			if (type == OpenVideoErrorType.FALLBACK_3G) {
				// The fallback dialog's cancel listener hides the progress.
				fragment.requestFallbackTo3G(error);
				return;
			}
			fragment.hideProgress();
			PreferenceScreen screen = fragment.getPreferenceScreen();
			// Clearing first leaves the "not available" row as the screen's only row, even when
			// the checkbox was shown before.
			screen.removeAll();
			screen.addPreference(fragment.mNotAvailablePreference);
			// Unlike the subscribe error, no message is set here, only the server error.
			new ErrorDialogBuilder(activity).setServerError(error).setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS).build();
		}
	}
}
