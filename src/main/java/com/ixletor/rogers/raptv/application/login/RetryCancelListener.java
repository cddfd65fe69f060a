/*
 * When the resend-verification dialog is cancelled, reports failure to the listener of the task
 * that built it, unless that listener is null.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnCancelListener {
    final ShowRetryDialogTask task;

    RetryCancelListener(ShowRetryDialogTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.task.listener != null) {
            this.task.listener.onFailure();
        }
    }
}
