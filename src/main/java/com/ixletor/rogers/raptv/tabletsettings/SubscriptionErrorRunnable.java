package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Displays the subscription error, or requests the fallback to 3G when the error asks for it
 */
final class SubscriptionErrorRunnable implements Runnable {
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

	SubscriptionErrorRunnable(MySubscriptionsPreferenceFragment fragment, Activity act, OpenVideoResult err) {
		this.fragment = fragment;
		this.activity = act;
		this.error = err;
	}

	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			fragment.hideProgress();
			
			// The failed change is shown by reverting the checkbox to checked before anything else
			// happens.
			fragment.mSubscriptionPreference.setChecked(true);
			// findByCode may return null for an unknown code. In that case, as for any type other
			// than FALLBACK_3G, the error dialog is shown.
			OpenVideoErrorType type = OpenVideoErrorType.findByCode(error.getErrorCode());
			if(type!=null) {
				switch (type) {
				case FALLBACK_3G:
					fragment.requestFallbackTo3G(error);
					// Returns early so that the 3G fallback request replaces the error dialog
					// instead of appearing alongside it.
					return;
				default:
					break;
				}
			}
			
			new ErrorDialogBuilder(activity).setServerError(error).setMessage(error.getErrorMessage()).setPageEvent(PageViewEvent.MY_SUBSCRIPTIONS).build();	
		}
	}
}
