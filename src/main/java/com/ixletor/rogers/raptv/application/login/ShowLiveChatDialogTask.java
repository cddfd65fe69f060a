/*
 * Shows the login-failed error dialog on the main thread for manual login failures that the
 * verification and password change paths do not handle. Its live chat button and its cancel action
 * both report failure to the stored listener.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class ShowLiveChatDialogTask implements Runnable {
	final LoginController controller;

	final Context context;

	final OpenVideoResult result;

	final LoginListener2 listener;

	ShowLiveChatDialogTask(LoginController controller, Context context,
			OpenVideoResult result, LoginListener2 listener) {
		this.controller = controller;
		this.context = context;
		this.result = result;
		this.listener = listener;
	}

	@Override
	public final void run() {
		ErrorDialogBuilder builder = new ErrorDialogBuilder(this.context);
		builder.setLoginFailedTitle();

		String message = null;
		if (result != null) {
			message = result.getErrorMessage();
		}

		// When the server message is present it comes first, followed by a blank line and the live
		// chat help text. With no result or a null message, only the help text is shown.
		builder.setMessage((message != null ? message + "\n\n" : "")
				+ context.getResources().getString(R.string.live_chat_help_txt));
		builder.setServerError(this.result);
		builder.setNegativeLabel(R.string.cancel_button);
		builder.setPageEvent(PageViewEvent.SIGN_IN);
		builder.setPositiveButton(R.string.live_chat_btn,
				new LiveChatClickListener(this));
		builder.setCancelListener(new LiveChatCancelListener(this));
		builder.build();
	}
}
