/*
 * Handles a tap on the confirm-password view's cancel button by asking PasswordPromptDialog to
 * dismiss the prompt that owns that view.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

final class ConfirmCancelClickListener implements View.OnClickListener {

    final ConfirmPasswordView view;

    ConfirmCancelClickListener(ConfirmPasswordView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // close the dialog
        PasswordPromptDialog.dismissPrompt(view.owner);
    }
}
