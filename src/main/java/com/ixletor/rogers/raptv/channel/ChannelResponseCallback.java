package com.ixletor.rogers.raptv.channel;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.model.ContainerChannel;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

/**
 * The response callback of the channel detail request; the results are
 * handled on the UI thread.
 */
final class ChannelResponseCallback implements ResponseCallback {
	/**
	 * The owner activity of this class.
	 */
	final ChannelDetailsActivity activity;

	/**
	 * The channel detail object for display.
	 */
	final ContainerChannel channel;

	/**
	 * The constructor method.
	 * 
	 * @param activity
	 *            The owner activity of this class.
	 * @param channel
	 *            The channel detail object for display.
	 */
	ChannelResponseCallback(ChannelDetailsActivity activity,
			ContainerChannel channel) {
		this.activity = activity;
		this.channel = channel;
	}

	@Override
	public final void onSuccess(OpenVideoResponse response) {
		// This callback is only used for the channel detail request, whose response is cast
		// straight to the list type.
		RTContentList containerResponse = (RTContentList) response;
		ChannelDetailRunnable runnable = new ChannelDetailRunnable(this,
				containerResponse);
		// The service may answer on a worker thread, so views are updated on the UI thread.
		activity.runOnUiThread(runnable);
	}

	@Override
	public final void onFailure(final OpenVideoResult error) {
		// The failure is also handed to the UI thread, where the error dialog is shown.
		ErrorDialogRunnable runnable = new ErrorDialogRunnable(this, error);
		activity.runOnUiThread(runnable);
	}
}
