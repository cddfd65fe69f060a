/*
 * Reacts to events from the login dialog for one LoginController and the listener that started the
 * login. A submit detaches any earlier request callback, shows the waiting state, saves the
 * entered credentials and sends a login request. The new LoginRequestCallback is stored on the
 * controller so that a later submit or cancel can detach it. A cancel detaches that callback,
 * clears the session and reports failure, and dismissal drops the controller's dialog reference.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.LoginRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Will be used to monitor events as they happen on the login screen, such as
 * opening the help page, making a submission or canceling.
 * 
 * 
 */
final class LoginDialogListener implements com.ixletor.rogers.raptv.ui.dialog.LoginListener2 {
    final LoginController controller;
    final LoginListener2 listener;

    LoginDialogListener(LoginController controller, LoginListener2 listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onLoginRequested(Context context) {
        // With no session or an empty help URL nothing happens; otherwise the URL opens in a new
        // task, and any exception from the launch is ignored.
        SessionState session = SignInManager.getSession();
        if (session != null && !StringUtils.isEmpty(session.getHelpUrl())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(session.getHelpUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // DO NOTHING
            }
        }
    }

    @Override
    public final void onCancelled() {
        // Cancelling nulls the callback's references, so a response that arrives later touches no
        // dialog or session and calls no listener, though the sign-in result is still reported.
        if (controller.loginRequestCallback != null) {
            controller.loginRequestCallback.cancel();
        }

        // Clear out the current session
        SignInManager.clearSession();

        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public final void onDismissed() {
        controller.loadingDialog = null;
    }

    @Override
    public final void onSubmit(Context context, String userName,
                               String passWord, boolean rememberMe) {
        // This is the same detach as on cancel, so only the newest request's response drives the
        // dialog.
        if (controller.loginRequestCallback != null) {
            controller.loginRequestCallback.cancel();
        }

        Handler dialogHandler = new Handler(
                context.getMainLooper());
        dialogHandler.post(new HideLoginDialogTask(controller));

        LoginCredentials credentials = new LoginCredentials();
        credentials.setUsername(userName);
        credentials.setRememberMe(rememberMe);
        credentials.setPassword(passWord);

        // Save the credentials to the session
        SignInManager.getSession().saveCredentials(credentials);

        // Set callback for processing of request
        controller.loginRequestCallback = new LoginRequestCallback(context, listener, credentials, controller);

        RequestExecutor.execute(new LoginRequest(
                userName, passWord), controller.loginRequestCallback);
    }

}
