package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Displays the subscription error with the option to open the Wi-Fi settings.
 */
final class SubscriptionErrorDialogRunnable implements Runnable {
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

	SubscriptionErrorDialogRunnable(MySubscriptionsPreferenceFragment fragment, Activity act, OpenVideoResult err) {
		this.fragment = fragment;
		this.activity = act;
		this.error = err;
	}

	@Override
	public final void run() {
		// Nothing is shown while the activity is finishing. Unlike the other error paths, the
		// progress is not hidden here; the cancel listener hides it instead.
		if (!activity.isFinishing()) {
			ErrorDialogBuilder builder = new ErrorDialogBuilder(activity);
			builder.setMessage(error.getErrorMessage());
			builder.setServerError(error);
			builder.setNegativeLabel(R.string.cancel_button);
			// Cancelling the dialog hides the progress and shows the sign-in preference.
			builder.setCancelListener(new SubscriptionErrorCancelListener(this));
			// The positive button opens the Wi-Fi settings.
			builder.setPositiveButton(R.string.button_location_settings, new OpenWifiSettingsListener(this));
			builder.setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS).build();
		}
	}

}
