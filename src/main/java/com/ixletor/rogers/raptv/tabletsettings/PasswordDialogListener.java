/*
 * Answers the password prompt shown when the account screen opens. Success marks the password
 * confirmed; failure clears the flag and backs out of the activity.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.ui.dialog.ResultCallback;

final class PasswordDialogListener implements ResultCallback {
    final TabletMyAccountActivity activity;

    PasswordDialogListener(TabletMyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure() {
        activity.passwordConfirmed = false;
        
        activity.onBackPressed();
    }

    @Override
    public final void onSuccess() {
        activity.passwordConfirmed = true;
    }
}
