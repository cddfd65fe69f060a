package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.SignInType;
import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * Handles the reply to a login made with stored credentials. It reports the sign-in as AUTOMATIC
 * in both outcomes.
 */
final class SilentLoginCallback implements ResponseCallback {
    final LoginController controller;
    final boolean isSilent;
    final Context context;
    final LoginCredentials credentials;
    final LoginListener2 listener;

    /**
     * Callback for a login with stored credentials.
     */
    SilentLoginCallback(LoginController controller, Context context,
                        LoginCredentials credentials, LoginListener2 listener,
                        boolean isSilent) {
        this.controller = controller;
        this.context = context;
        this.credentials = credentials;
        this.listener = listener;
        this.isSilent = isSilent;
    }

    /**
     * Executed when the user has been automatically logged in.
     */
    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // This cast assumes the executor delivers a LoginResponse to this callback.
        LoginResponse loginResponse = (LoginResponse) response;

        // Clears the previous user's reporting info before the new user is set below.
        EventReporter.setUserAccountInfo(null, null, null);

        // Must run on UI Thread
        Handler dialogHandler = new Handler(
                context.getMainLooper());
        // Any login dialog that is showing is dismissed on the UI thread.
        dialogHandler.post(new DisplayLoginDialogTask(controller));

        // Handle Login Successful
        LoginCredentials mostRecentUserCredentials = new LoginCredentials(
                credentials);
        // The copy keeps the username, password and Remember Me, and takes the identity fields
        // from the server reply.
        mostRecentUserCredentials.setUserId(loginResponse.getUserId());
        mostRecentUserCredentials.setAccessToken(loginResponse.getUserAccessToken());
        mostRecentUserCredentials.setAccountType(loginResponse.getAccountType());

        SignInManager.getSession().saveCredentials(mostRecentUserCredentials, SignInType.AUTOMATIC);

        EventReporter.setUserAccountInfo(mostRecentUserCredentials.getUsername(), mostRecentUserCredentials.getUserId(), mostRecentUserCredentials.getAccountType());

        // Called after the session is saved, so the listener already sees the new credentials.
        if (listener != null) {
            listener.onSuccess();
        }
        // Report a successful sign in.
        EventReporter.reportSignIn(SignInType.AUTOMATIC, true);
    }

    /**
     * Executed when the program cannot automatically log in the user.
     */
    @Override
    public final void onFailure(OpenVideoResult result) {
        // Offline failures of a silent sign in are ignored.
        if (isSilent && result.isOffline()) {
            // No listener call and no report here: offline silent attempts are never reported as a
            // failed sign-in.
            return;
        }

        // In silent mode, only report the failure to the listener.
        if (isSilent) {
            if (listener != null) {
                listener.onFailure();
            }
        }
        // Otherwise clear the session and ask the user to log in.
        else {
            // Clear out the current session
            SignInManager.clearSession();

            // The session is cleared first, so the dialog starts with no stale credentials.
            controller.showLoginDialog(context, listener);
        }

        // Report a failed sign in.
        EventReporter.reportSignIn(SignInType.AUTOMATIC, false);

    }
}
