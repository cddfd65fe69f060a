/*
 * Answers the sign-in started when the account screen opens with no signed-in user. Success marks
 * the password confirmed; failure clears the flag and closes the activity on the UI thread.
 */
package com.ixletor.rogers.raptv.tabletsettings;

final class SignInCheckListener implements
        com.ixletor.rogers.raptv.application.login.LoginListener2 {
    final TabletMyAccountActivity activity;

    SignInCheckListener(
            TabletMyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
         activity.passwordConfirmed = true;
    }

    @Override
    public final void onFailure() {
        activity.passwordConfirmed = false;
        activity.runOnUiThread(new LoginFailureRunnable(this));
    }
}
