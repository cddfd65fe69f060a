package com.ixletor.rogers.raptv.application.login;

/**
 * Shows the waiting state on the password dialog while the credentials are
 * processed.
 * 
 * 
 */
final class HidePasswordDialogTask implements Runnable {
	/**
	 * Puts the password dialog into its waiting state while the change request runs.
	 */
	final LoginController controller;

	HidePasswordDialogTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// The dialog may not exist yet if no password change was shown.
		if (controller.passwordChangeDialog != null) {
			controller.passwordChangeDialog.showWaiting();
		}
	}
}
