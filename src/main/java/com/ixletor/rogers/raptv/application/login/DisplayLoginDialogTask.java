package com.ixletor.rogers.raptv.application.login;

/**
 * Dismisses the login dialog, since it is no longer required (login was
 * successful). Does so on the UI Thread.
 * 
 * 
 */
final class DisplayLoginDialogTask implements Runnable {
	/**
	 * Dismisses the login dialog after a successful login.
	 */
	final LoginController controller;

	DisplayLoginDialogTask(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Does nothing when there is no dialog, as with a silent sign-in.
		if (null != controller.loadingDialog) {
			controller.loadingDialog.dismiss();
		}
	}
}
