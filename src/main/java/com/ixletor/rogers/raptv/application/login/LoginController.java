package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.LoginRequest;
import com.ixletor.rogers.raptv.ui.dialog.LoginDialogController;
import com.ixletor.rogers.raptv.ui.dialog.PasswordChangeDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Controller for handling all OpenVideo Login Events through the application.
 * This is used when a feature requires the user to be authenticated or login is
 * invoked.
 * 
 */
final class LoginController {
    // //////////////////////
    // Member Variables
    // //////////////////////
    /**
     * OpenVideo request executor.
     */
    private final RequestExecutor openVideoApi = new RequestExecutor();

    /**
     * Login dialog controller used to present user with login screen when
     * required.
     */
    LoginDialogController loadingDialog;

    /**
     * Dialog shown when the user must change their password.
     */
    PasswordChangeDialog passwordChangeDialog;

    /**
     * Keep references to only one request at a time, a previous login request
     * callback is cancelled when a new one is made.
     */
    LoginRequestCallback loginRequestCallback;

    // //////////////////////
    // Public Methods
    // //////////////////////
    /**
     * Used to auto sign in from the start up flow. If the user cannot be logged
     * in, for any reason this will present either an error message or the login
     * screen.
     * 
     * @param context
     *            The context to use when presenting the user with an error or
     *            login dialog.
     * @param listener
     *            The listener for success/failure of the login.
     */
    public final void autoSignIn(Context context, LoginListener2 listener) {
        // Retrieve the Login Session for information
        LoginCredentials credentials = SignInManager.getSession()
                .getCredentials();

        // Only perform auto sign in if there are credentials stored for an
        // automatic log in
        boolean isAutoSignInValid = credentials.isRememberMe() && !StringUtils.isEmpty(credentials.getUsername())
                && !StringUtils.isEmpty(credentials.getPassword());

        // If the Remember Me was true, and credentials are stored, automatic
        // login will occur
        if (isAutoSignInValid) {
            // Not silent, so a failed attempt clears the session and falls back to the login
            // dialog.
            performLogin(context, credentials, false, listener);
        }
        // Credentials cannot be used to log in the user automatically
        else {
            // Remember Me is off, or the username or password is empty, so the user has to type
            // them in.
            showLoginDialog(context, listener);
        }
    }

    /**
     * Used to automatically perform a silent sign in when the user has
     * credentials. If the user cannot be logged in for any reason, no attempt
     * will be made to display an authentication failed error nor login dialog.
     * 
     * @param context
     *            The context of the calling activity.
     * @param listener
     *            The listener for success/failure of the login.
     */
    public final void silentSignIn(Context context, LoginListener2 listener) {
        // Retrieve the Login Session for information
        LoginCredentials credentials = SignInManager.getSession()
                .getCredentials();

        // Only perform auto sign in if there are credentials stored for an
        // automatic log in
        boolean isAutoSignInValid = credentials.isRememberMe() && !StringUtils.isEmpty(credentials.getUsername())
                && !StringUtils.isEmpty(credentials.getPassword());

        // If the Remember Me was true, and credentials are stored, automatic
        // login will occur
        if (isAutoSignInValid) {
            // Silent mode: an offline failure is dropped without calling the listener, and other
            // failures only call onFailure.
            performLogin(context, credentials, true, listener);
        }
        // Credentials cannot be used to log in the user automatically
        else if (listener != null) {
            // With no usable stored credentials, fail at once and show no dialog.
            listener.onFailure();
        }
    }

    // //////////////////////
    // Package Methods
    // //////////////////////
    /**
     * Display the login dialog if possible.
     * 
     * @param context
     *            The context to use to display the dialog on (i.e. Activity)
     * @param listener
     *            The login call back (for informing the success/failure of a
     *            login request.
     */
    final void showLoginDialog(final Context context,
                               final LoginListener2 listener) {
        // Create a new login dialog.
        loadingDialog = new LoginDialogController(new LoginDialogListener(this,
                listener));

        // Must run on UI Thread
        final Handler dialogHandler = new Handler(
                context.getMainLooper());
        // The dialog field is set on the calling thread before the show task is posted, so the
        // task sees the new controller.
        dialogHandler.post(new ShowLoginDialogTask(this, context));
    }

    /**
     * Sends a login request with the stored username and password. The given credentials are
     * copied only on success, so the caller's object stays as it is.
     */
    final void performLogin(final Context context,
                            final LoginCredentials credentials, boolean isSilent,
                            LoginListener2 listener) {
        // The callback fills in the user id, token and account type from the response before it
        // saves.
        RequestExecutor.execute(
                new LoginRequest(credentials.getUsername(), credentials
                        .getPassword()),
                new SilentLoginCallback(this, context, credentials, listener,
                        isSilent));
    }
}
