/*
 * Posted to the main thread when a login fails because the email is not verified. It shows the
 * server's message with a resend button and a no-thanks button. Resend and cancel both report
 * failure to the stored listener, and resend also requests a new verification.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class ShowRetryDialogTask implements Runnable {
    final LoginController controller;
    final Context context;
    /**
     * The failed login result: its message fills the dialog, and its response supplies the token
     * for a resend.
     */
    final OpenVideoResult result;
    final LoginListener2 listener;

    ShowRetryDialogTask(LoginController controller, Context context,
                        OpenVideoResult result, LoginListener2 listener) {
        this.controller = controller;
        this.context = context;
        this.result = result;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ErrorDialogBuilder builder = new ErrorDialogBuilder(this.context);
        builder.setMessage(this.result.getErrorMessage());
        builder.setServerError(this.result);
        builder.setPageEvent(PageViewEvent.SIGN_IN);
        builder.setNegativeLabel(R.string.button_no_thanks);
        builder.setPositiveButton(R.string.button_resend,
                new RetryClickListener(this));
        builder.setCancelListener(new RetryCancelListener(this));
        builder.build();
    }
}
