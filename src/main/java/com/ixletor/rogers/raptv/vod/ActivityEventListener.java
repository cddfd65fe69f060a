/*
 * Reacts to login results for the main activity: a successful login refreshes the sign-in menu
 * item on the UI thread, and a failed one changes nothing.
 */
package com.ixletor.rogers.raptv.vod;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

final class ActivityEventListener implements LoginListener2 {
    final MainActivity activity;

    ActivityEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        this.activity.runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public final void onFailure() {
    }

}
