/*
 * Handles the resend button on the unverified-email dialog. It reports failure to the original
 * listener, because the login did not succeed, and then asks the server to resend the
 * verification.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.DialogInterface;

import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.ResendVerificationRequest;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final ShowRetryDialogTask task;

    RetryClickListener(ShowRetryDialogTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.task.listener != null) {
            this.task.listener.onFailure();
        }
        // The access token comes from the login response attached to the failed result, cast from
        // its generic response type.
        LoginResponse loginResponse = (LoginResponse) this.task.result
                .getResponse();
        RequestExecutor.execute(
                new ResendVerificationRequest(loginResponse
                        .getUserAccessToken()), null);
    }

}
