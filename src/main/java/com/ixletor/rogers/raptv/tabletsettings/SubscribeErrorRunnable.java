/*
 * Does nothing while the activity is finishing. Otherwise it hides the fragment's progress and
 * unchecks the subscription box, then either hands a FALLBACK_3G error to the fragment or shows a
 * server error dialog with the error's message for the My Subscriptions page event.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Displays the subscribe error, or requests the fallback to 3G when the error asks for it
 */
final class SubscribeErrorRunnable implements Runnable {
	/**
	 * The activity that owns the subscription fragment this is for
	 */
	final Activity activity;
	/**
	 * The details of the error we received regarding the subscription error
	 */
	final OpenVideoResult error;
	/**
	 * The fragment that issued this error task
	 */
	final MySubscriptionsPreferenceFragment fragment;

	SubscribeErrorRunnable(MySubscriptionsPreferenceFragment fragment, Activity act, OpenVideoResult err) {
		this.fragment = fragment;
		this.activity = act;
		this.error = err;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			// The progress is hidden on both paths, before any fallback request.
			fragment.hideProgress();
			// The failed subscribe is shown by clearing the checkbox again.
			fragment.mSubscriptionPreference.setChecked(false);
			if (OpenVideoErrorType.findByCode(error.getErrorCode()) == OpenVideoErrorType.FALLBACK_3G) {
				fragment.requestFallbackTo3G(error);
				// Returning here means a 3G fallback gets no error dialog from this runnable.
				return;
			}
			new ErrorDialogBuilder(activity).setServerError(error).setMessage(error.getErrorMessage()).setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS).build();
		}
	}
}
