/*
 * Checks the password typed into the confirmation prompt against the stored sign-in password. A
 * match closes the prompt and reports success; anything else shows an incorrect-password alert.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.AlertDialog;
import android.view.View;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;

import org.apache.commons.lang3.StringUtils;

final class ConfirmPasswordClickListener implements View.OnClickListener {
    final ConfirmPasswordView owner;

    ConfirmPasswordClickListener(ConfirmPasswordView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        String password = SignInManager.getInstance().getCredentials().getPassword();

        // An empty stored password never matches, so with no saved password every attempt takes
        // the alert branch.
        if(!StringUtils.isEmpty(password) && password.equals(owner.passwordInput.getText().toString())) {
            // dismiss() rather than cancel() keeps PromptCancelListener from also reporting
            // onFailure.
            this.owner.owner.dialog.dismiss();

            if(this.owner.owner.callback != null) {
                this.owner.owner.callback.onSuccess();
            }
        } else {
            // The prompt itself is left open here, and the alert's two button listeners are given
            // the prompt.
            PasswordPromptDialog prompt = this.owner.owner;
            (new AlertDialog.Builder(prompt.context)).setTitle(prompt.context.getResources().getString(R.string.incorrect_pw_title)).setMessage(prompt.context.getResources().getString(R.string.incorrect_pw_text)).setNegativeButton(prompt.context.getResources().getString(R.string.button_ok), new DismissClickListener(prompt)).setPositiveButton(prompt.context.getResources().getString(R.string.contact_us_list), new OpenLinkClickListener(prompt)).create().show();
        }

    }
}
