/*
 * Posted to the main thread after a successful password change to end the password dialog's
 * waiting state, if that dialog is still held.
 */
package com.ixletor.rogers.raptv.application.login;

/**
 * Hides the waiting state on the password dialog.
 * 
 * 
 */
final class ResetPasswordDialogTask implements Runnable {
	final LoginController controller;

	ResetPasswordDialogTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.passwordChangeDialog != null) {
			controller.passwordChangeDialog.hideWaiting();
		}
	}
}
