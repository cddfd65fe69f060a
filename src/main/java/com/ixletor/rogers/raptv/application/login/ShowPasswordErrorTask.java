/*
 * Posted to the main thread when a password change fails, ahead of the error dialog; it ends the
 * waiting state and clears the password fields.
 */
package com.ixletor.rogers.raptv.application.login;

final class ShowPasswordErrorTask implements Runnable {
	final LoginController controller;

	ShowPasswordErrorTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.passwordChangeDialog != null) {
			controller.passwordChangeDialog.hideWaiting();
			controller.passwordChangeDialog.clearPasswords();
		}
	}
}
