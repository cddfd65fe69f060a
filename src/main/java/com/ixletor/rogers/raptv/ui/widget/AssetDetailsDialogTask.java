package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

/**
 * <p>
 * Callback task that displays the error dialog for a failed open video result.
 * </p>
 *
 */
final class AssetDetailsDialogTask implements Runnable {
	/**
	 * <p>
	 * The owner of the task.
	 * </p>
	 */
	final PlaybackInitializer initializer;
	/**
	 * <p>
	 * The failed result to report.
	 * </p>
	 */
	final OpenVideoResult result;

	AssetDetailsDialogTask(PlaybackInitializer o, OpenVideoResult r) {
		initializer = o;
		result = r;
	}

	@Override
	public final void run() {
		// Error dialogs are dropped once the initializer has stopped.
		if (!initializer.cancelled) {
			// Do not display the message once the initializer has stopped.
			new ErrorDialogBuilder(initializer.context).setMessage(result.getErrorMessage()).setServerError(result)
					.setContent(initializer.content).setPageEvent(PageViewEvent.ASSET_DETAILS).build();
		}
	}
}
