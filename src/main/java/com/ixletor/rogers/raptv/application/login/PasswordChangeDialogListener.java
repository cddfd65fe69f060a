package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.PasswordChangeRequest;
import com.ixletor.rogers.raptv.ui.dialog.PasswordChangeListener;

/**
 * Relays the password change dialog's actions for a single task.
 */
final class PasswordChangeDialogListener implements PasswordChangeListener {
	final ShowPasswordChangeDialogTask task;

	PasswordChangeDialogListener(
			ShowPasswordChangeDialogTask task) {
		this.task = task;
	}

	/**
	 * Sends the password change request. Upon success or failure, the original
	 * calling listener is called back.
	 */
	@Override
	public final void onSubmit(Context context,
			String userName, String newPassword, String verifyPassword,
			boolean rememberMe) {
		// These are read from the task, so the request keeps the listener from the failed login.
		LoginController controller = this.task.controller;
		LoginListener2 listener = this.task.listener;

		Handler dialogHandler = new Handler(context.getMainLooper());
		// Waiting is shown before the request is sent, so the user cannot submit twice unseen.
		dialogHandler.post(new HidePasswordDialogTask(controller));

		// Send the password change request
		RequestExecutor.execute(
				new PasswordChangeRequest(userName, verifyPassword,
						newPassword), new PasswordChangeRequestCallback(
						controller, context, rememberMe, newPassword,
						listener));

	}

	/**
	 * Reports the cancellation to the original listener as a failure.
	 */
	@Override
	public final void onCancelled() {
		// A cancelled password change fails the original login.
		if (this.task.listener != null) {
			this.task.listener.onFailure();
		}
	}
}
