/*
 * Posted to the main thread after a failed manual login to end the login dialog's waiting state
 * and clear its password field.
 */
package com.ixletor.rogers.raptv.application.login;

final class DismissLoginDialogTask implements Runnable {
	final LoginController controller;

	DismissLoginDialogTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.loadingDialog != null) {
			controller.loadingDialog.hideWaiting();
			controller.loadingDialog.clearPassword();
		}

	}
}
