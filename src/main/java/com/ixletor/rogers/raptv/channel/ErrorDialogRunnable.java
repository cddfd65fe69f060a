package com.ixletor.rogers.raptv.channel;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * The runnable which is executed in UI thread handle the open video service
 * error.
 */
final class ErrorDialogRunnable implements Runnable {

	/**
	 * The callback instance.
	 */
	final ChannelResponseCallback owner;

	/**
	 * The OpenVideo service error result.
	 */
	final OpenVideoResult error;

	/**
	 * The constructor method.
	 * 
	 * @param owner
	 *            The callback instance.
	 * @param error
	 *            The OpenVideo service error result.
	 */
	ErrorDialogRunnable(ChannelResponseCallback owner, OpenVideoResult error) {
		this.owner = owner;
		this.error = error;
	}

	@Override
	public final void run() {
		// Showing a dialog over a finishing activity can fail, so the error is dropped.
		if (owner.activity.isFinishing()) {
			return;
		}
		owner.activity.getProgressOverlay().setVisible(false);
		ErrorDialogBuilder builder = new ErrorDialogBuilder(owner.activity);
		builder.setServerError(error);
		builder.setContent(owner.channel);
		// Cancelling the dialog closes the screen, since it has no content to show.
		builder.setCancelListener(new DialogCancelListener(this));
		builder.setPageEvent(PageViewEvent.CHANNEL_DETAILS);
		builder.build();

	}

}
