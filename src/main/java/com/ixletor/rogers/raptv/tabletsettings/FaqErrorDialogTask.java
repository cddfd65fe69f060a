package com.ixletor.rogers.raptv.tabletsettings;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * Displays the error that occurred when refreshing the FAQ list
 * 
 *
 */
final class FaqErrorDialogTask implements Runnable {
	/**
	 * The activity that owns the FAQ fragment this is for
	 */
	final Activity activity;
	/**
	 * The details of the error we received for the FAQ request
	 */
	final OpenVideoResult error;
	/**
	 * The fragment that issued this error task
	 */
	final FaqPreferenceFragment fragment;

	FaqErrorDialogTask(FaqPreferenceFragment fragment, Activity act, OpenVideoResult err) {
		this.fragment = fragment;
		this.activity = act;
		this.error = err;
	}

	@Override
	public final void run() {
		// Skips the UI work while the activity is finishing, because building a dialog on a
		// finishing activity can fail.
		if (!activity.isFinishing()) {
			// The progress is hidden before the dialog is built so the spinner does not stay
			// behind the error.
			fragment.hideProgress();
			ErrorDialogBuilder builder = new ErrorDialogBuilder(activity);
			builder.setServerError(error).setPageEvent(PageViewEvent.FAQ_PAGE).build();
		}
	}
}
