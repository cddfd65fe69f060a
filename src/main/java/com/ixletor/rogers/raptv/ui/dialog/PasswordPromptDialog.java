/*
 * Asks for the current password in a Dialog built once per instance and reports the outcome
 * through ResultCallback. ConfirmPasswordClickListener reports success, and PromptCancelListener
 * reports failure on any cancel.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ixletor.rodo.R;

public final class PasswordPromptDialog {
    /**
     * Also used by ConfirmPasswordClickListener to build the incorrect-password alert.
     */
    Context context;
    final Dialog dialog;
    final ResultCallback callback;

    public PasswordPromptDialog(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.dialog = new Dialog(context, R.style.LoginDialog);
        this.dialog.setTitle(context.getResources().getString(R.string.title_activity_password_change));
        this.dialog.setContentView(new ConfirmPasswordView(context, this));
        // A touch outside the dialog cancels it, and so reports onFailure.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setOnCancelListener(new PromptCancelListener(this));
    }

    public final void show() {
        this.dialog.show();
    }

    /**
     * Cancels the prompt, which reports onFailure.
     */
    static void dismissPrompt(PasswordPromptDialog prompt) {
        prompt.dialog.cancel();
    }
}
