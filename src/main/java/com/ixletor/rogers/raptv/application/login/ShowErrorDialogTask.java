/*
 * Posted to the main thread when a password change fails for any reason other than an invalid
 * password; it builds an error dialog from the server result alone.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class ShowErrorDialogTask implements Runnable {
	final LoginController controller;
	final Context context;
	final OpenVideoResult result;

	ShowErrorDialogTask(LoginController controller, Context context,
			OpenVideoResult result) {
		this.controller = controller;
		this.context = context;
		this.result = result;
	}

	@Override
	public final void run() {
		ErrorDialogBuilder builder = new ErrorDialogBuilder(this.context);
		builder.setServerError(this.result);
		builder.build();
	}
}
