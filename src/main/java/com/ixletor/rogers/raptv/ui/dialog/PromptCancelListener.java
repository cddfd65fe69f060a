/*
 * Closes the password prompt and reports onFailure to its callback whenever the prompt is
 * cancelled, including through dismissPrompt.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class PromptCancelListener implements DialogInterface.OnCancelListener {
    final PasswordPromptDialog owner;

    PromptCancelListener(PasswordPromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.owner.dialog.dismiss();
        if(this.owner.callback != null) {
            this.owner.callback.onFailure();
        }

    }
}
