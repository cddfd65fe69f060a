/*
 * Posted to the main thread when a password change is rejected as an invalid password. The error
 * dialog uses the server's own error message as its text, along with the server error from the
 * same result.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class ShowInvalidPasswordDialogTask implements Runnable {
	final LoginController controller;
	final Context context;
	final OpenVideoResult result;

	ShowInvalidPasswordDialogTask(LoginController controller,
			Context context, OpenVideoResult result) {
		this.controller = controller;
		this.context = context;
		this.result = result;
	}

	@Override
	public final void run() {
		ErrorDialogBuilder builder = new ErrorDialogBuilder(this.context);
		builder.setMessage(this.result.getErrorMessage());
		builder.setServerError(this.result);
		builder.build();
	}
}
