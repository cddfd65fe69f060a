/*
 * Builds the confirm-password panel: it inflates its layout, shows the signed-in username from
 * SignInManager's credentials, and wires the two buttons. Cancel goes to
 * ConfirmCancelClickListener and submit to ConfirmPasswordClickListener, and submit starts
 * disabled. A NonEmptyTextWatcher that holds the submit button watches the password box.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.login.SignInManager;

final class ConfirmPasswordView extends FrameLayout {
    EditText passwordInput;
    final PasswordPromptDialog owner;

    public ConfirmPasswordView(Context context, PasswordPromptDialog owner) {
        super(context);
        this.owner = owner;
        LayoutInflater.from(getContext()).inflate(R.layout.view_confirm_pw, this);
        // getCredentials() is dereferenced at once, so this view can only be built while
        // credentials exist.
        LoginCredentials credentials = SignInManager.getInstance().getCredentials();
        ((TextView) findViewById(R.id.user_email)).setText(credentials.getUsername());
        Button button = (Button) findViewById(R.id.button_cancel);
        button.setEnabled(true);
        button.setOnClickListener(new ConfirmCancelClickListener(this));
        Button button2 = (Button) findViewById(R.id.button_submit);
        // Submit starts disabled, and only the watcher below is given a reference to it.
        button2.setEnabled(false);
        button2.setOnClickListener(new ConfirmPasswordClickListener(this));
        NonEmptyTextWatcher textWatcher = new NonEmptyTextWatcher(this, button2);
        passwordInput = (EditText) findViewById(R.id.textbox_password);
        passwordInput.addTextChangedListener(textWatcher);
    }
}
