/*
 * Enables the given button only while the confirmation view's password input holds text; whichever
 * field it is attached to, it reads passwordInput.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import org.apache.commons.lang3.StringUtils;

final class NonEmptyTextWatcher implements TextWatcher {
    final ConfirmPasswordView owner;
    final Button button;

    NonEmptyTextWatcher(ConfirmPasswordView owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // For example, typing one character enables the button, and deleting it disables the
        // button again.
        boolean isEnabled = !StringUtils.isEmpty(this.owner.passwordInput.getText().toString());
        this.button.setEnabled(isEnabled);
    }
}
