/*
 * Posted to the main thread on submit to put the login dialog, if it is still held, into its
 * waiting state.
 */
package com.ixletor.rogers.raptv.application.login;

final class HideLoginDialogTask implements Runnable {
	final LoginController controller;

	HideLoginDialogTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.loadingDialog != null) {
			controller.loadingDialog.showWaiting();
		}
	}
}
