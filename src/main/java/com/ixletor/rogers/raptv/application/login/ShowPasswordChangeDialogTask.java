/*
 * Posted to the main thread when a login is answered with a change-password error. It creates the
 * password change dialog, stores it on the controller where the other tasks reach it, and fills it
 * from the credentials that were just tried.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.ui.dialog.PasswordChangeDialog;

final class ShowPasswordChangeDialogTask implements Runnable {
	final LoginController controller;
	final LoginListener2 listener;
	final Context context;
	final LoginCredentials credentials;

	ShowPasswordChangeDialogTask(LoginController controller,
			LoginListener2 listener, Context context,
			LoginCredentials credentials) {
		this.controller = controller;
		this.listener = listener;
		this.context = context;
		this.credentials = credentials;
	}

	@Override
	public final void run() {
		controller.passwordChangeDialog = new PasswordChangeDialog(
				new PasswordChangeDialogListener(this));
		controller.passwordChangeDialog.show(context, this.credentials.getUsername(),
				this.credentials.getPassword(), this.credentials.isRememberMe());
	}
}
