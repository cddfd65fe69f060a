/*
 * When the live chat error dialog is cancelled, reports failure to the listener of the task that
 * built it; a null listener is skipped.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.DialogInterface;

final class LiveChatCancelListener implements DialogInterface.OnCancelListener {
	final ShowLiveChatDialogTask task;

	LiveChatCancelListener(ShowLiveChatDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.task.listener != null) {
			this.task.listener.onFailure();
		}

	}

}
