package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

/**
 * Show the login dialog.
 * 
 * 
 */
final class ShowLoginDialogTask implements Runnable {
	/**
	 * Shows the controller's current login dialog. It is posted to the UI thread.
	 */
	final LoginController controller;
	final Context context;

	ShowLoginDialogTask(LoginController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	@Override
	public final void run() {
		// Catches a null dialog, or a context that can no longer show one.
		try {
			controller.loadingDialog.show(this.context);
		} catch (Exception e) {
			// The dialog could not be shown, drop it.
			controller.loadingDialog = null;
		}

	}
}
