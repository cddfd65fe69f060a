package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.reporting.SignInType;
import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * Processes the result of a Login Request from the standard login dialog view.
 * 
 * Depending on the error, the user is shown a verification dialog, a password
 * change dialog or the login error.
 * 
 */
final class LoginRequestCallback implements ResponseCallback {
    /**
     * The context to use when invoking login dialogs.
     */
    private Context context;

    /**
     * The listener to callback to when Success/Failure are called.
     */
    private LoginListener2 listener;

    /**
     * The credentials passed into the program.
     */
    private LoginCredentials credentials;

    /**
     * A reference to the controller that made this request.
     */
    private LoginController controller;

    /**
     * Login request callback, necessary for processing the response of a login
     * request.
     *
     * @param context
     *            The context to use for the login dialogs.
     * @param listener
     *            The original caller that invoke the login sequence.
     * @param credentials
     *            The credentials used to log in.
     * @param controller
     *            The controller that is responsible for this execution.
     */
    public LoginRequestCallback(Context context,
                                LoginListener2 listener, LoginCredentials credentials,
                                LoginController controller) {
        this.context = context;
        this.listener = listener;
        this.credentials = credentials;
        this.controller = controller;
    }

    /**
     * Passes the login response on for processing.
     */
    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // This cast assumes the executor delivers a LoginResponse to this callback.
        onLoginSuccess((LoginResponse) response);
    }

    /**
     * Handle Login Successful: store the credentials and inform the listener.
     */
    private synchronized void onLoginSuccess(final LoginResponse response) {
        // A null controller means the callback was cancelled; then it only reports the sign-in.
        if (controller != null) {
            EventReporter.setUserAccountInfo(null, null, null);

            // Must run on UI Thread
            final Handler dialogHandler = new Handler(
                    context.getMainLooper());
            // The dialog is dismissed asynchronously, so the listener may run before it is gone.
            dialogHandler.post(new DisplayLoginDialogTask(controller));

            // Handle Login Successful
            LoginCredentials mostRecentUserCredentials = new LoginCredentials(
                    credentials);
            // The typed username, password and Remember Me are kept, and the identity fields come
            // from the server.
            mostRecentUserCredentials.setUserId(response.getUserId());
            mostRecentUserCredentials.setAccessToken(response.getUserAccessToken());
            mostRecentUserCredentials.setAccountType(response.getAccountType());

            // Save the session credentials.
            SignInManager.getSession().saveCredentials(mostRecentUserCredentials, SignInType.MANUAL);
            EventReporter.setUserAccountInfo(mostRecentUserCredentials.getUsername(),
                    mostRecentUserCredentials.getUserId(),
                    mostRecentUserCredentials.getAccountType());
            if (listener != null) {
                listener.onSuccess();
            }
        }
        // Report the successful sign in here also
        EventReporter.reportSignIn(SignInType.MANUAL, true);
    }

    /**
     * It is synchronized with cancel(), so a cancel either happens first and suppresses everything
     * or waits for the handling to finish.
     */
    @Override
    public final synchronized void onFailure(OpenVideoResult result) {
        // Once cancelled, no session changes and no dialogs happen, but the failure is still
        // reported.
        if (controller != null) {
            // Clear out the current session
            SignInManager.clearSession();

            // Must run on UI Thread
            Handler dialogHandler = new Handler(context.getMainLooper());
            dialogHandler.post(new DismissLoginDialogTask(controller));

            // findByCode may return null for an unknown code; that falls through to the generic
            // live chat dialog.
            OpenVideoErrorType errorType = OpenVideoErrorType.findByCode(result.getErrorCode());
            if (errorType != null) {
                switch (errorType) {
                    // The session is already cleared here. The retry dialog uses the token from
                    // the result instead.
                    case LOGIN_VERIFICATION_EMAIL_NOT_VERIFIED:
                        // Must run on UI Thread
                        new Handler(context.getMainLooper()).post(new ShowRetryDialogTask(controller, context, result, listener));
                        EventReporter.reportSignIn(SignInType.MANUAL, false);
                        return;
                    case LOGIN_CHANGE_PASSWORD:
                        // Called directly on the callback thread, not posted. It assumes the login
                        // dialog still exists.
                        controller.loadingDialog.dismiss();
                        // Report an error for Login Change Password.
                        EventReporter.reportError(null, result.getErrorCode(), result.getErrorMessage(), null,
                                PageViewEvent.SIGN_IN);
                        // Must run on UI Thread
                        new Handler(context.getMainLooper()).post(new ShowPasswordChangeDialogTask(controller, listener, context, credentials));
                        // Each early return reports the failure once, so the report at the end is
                        // not reached.
                        EventReporter.reportSignIn(SignInType.MANUAL, false);
                        return;
                    default:
                        break;
                }
            }
            // Dismisses the login dialog
            controller.loadingDialog.dismiss();

            // Display the error message
            // Must run on UI Thread
            new Handler(context.getMainLooper()).post(new ShowLiveChatDialogTask(controller, context, result, listener));
        }

        // Always report the failed Sign in
        EventReporter.reportSignIn(SignInType.MANUAL, false);
    }

    /**
     * Drops the references so later responses are ignored. A response already running finishes
     * first because of the lock.
     */
    public final synchronized void cancel() {
        this.controller = null;
        this.context = null;
        this.listener = null;
    }
}
