package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * Processes the result of a password change request.
 * 
 * 
 */
final class PasswordChangeRequestCallback implements ResponseCallback {
	/**
	 * The controller that handles this login request.
	 */
	final LoginController controller;

	/**
	 * The context for this call.
	 */
	final Context context;

	/**
	 * Save rememberMe setting.
	 */
	final boolean rememberMe;

	/**
	 * Password to log in with after the change.
	 */
	final String password;

	/**
	 * Original login listener that triggered this call.
	 */
	final LoginListener2 listener;

	/**
	 * Create a new Password Change Request.
	 * 
	 * @param controller
	 *            The login controller for the request.
	 * @param rememberMe
     * 			Whether the "remember me" is selected.
     * @param password
     * 			password to log in with
	 * @param listener
	 *            The listener to call back to if successful or failure occurs.
	 */
	PasswordChangeRequestCallback(LoginController controller,
			Context context, boolean rememberMe,
			String password, LoginListener2 listener) {
		// The new password and Remember Me come from the change dialog and replace the session
		// values once the change succeeds.
		this.controller = controller;
		this.context = context;
		this.rememberMe = rememberMe;
		this.password = password;
		this.listener = listener;
	}

	/**
	 * Dismisses the password change dialog and logs in with the new password,
	 * or shows the login dialog when there is no password.
	 */
	@Override
	public final void onSuccess(OpenVideoResponse response) {
		// Must run on UI Thread
		Handler dialogHandler = new Handler(context.getMainLooper());
		// Stops the waiting state on the UI thread. The dismiss that follows runs on the
		// callback's own thread.
		dialogHandler.post(new ResetPasswordDialogTask(controller));

		// Dismiss the password change dialog
		controller.passwordChangeDialog.dismiss();

		// Password changed here
		// Try and log in
		LoginCredentials previousCredentials = SignInManager.getSession().getCredentials();
		// If the password is empty, there is nothing to log in with, so the normal login dialog is
		// shown.
		if (!StringUtils.isEmpty(this.password)) {
			// These change the session's own credentials object in place before the login.
			previousCredentials.setRememberMe(this.rememberMe);
			previousCredentials.setPassword(this.password);
			// A non-silent login, so a failure clears the session and shows the login dialog.
			controller.performLogin(this.context, previousCredentials, false, this.listener);
		} else {
			controller.showLoginDialog(this.context, this.listener);
		}
	}

	/**
	 * Disables the waiting progress and shows the error.
	 */
	@Override
	public final void onFailure(OpenVideoResult result) {
		// Must run on UI Thread
		Handler dialogHandler = new Handler(
				this.context.getMainLooper());
		// Runs before the error dialog is posted, so the fields are cleared and waiting ends
		// first.
		dialogHandler.post(new ShowPasswordErrorTask(this.controller));

		OpenVideoErrorType errorType = OpenVideoErrorType.findByCode(result
				.getErrorCode());
		// Only an invalid-password error shows the server message text. All other errors show the
		// generic server-error dialog.
		if (errorType == OpenVideoErrorType.LOGIN_CHANGE_PASSWORD_INVALID_PASSWORD) {
			// Must run on UI Thread
			dialogHandler.post(new ShowInvalidPasswordDialogTask(this.controller,
					this.context, result));
		} else {
			// Must run on UI Thread
			dialogHandler.post(new ShowErrorDialogTask(this.controller,
					this.context, result));
		}

	}
}
