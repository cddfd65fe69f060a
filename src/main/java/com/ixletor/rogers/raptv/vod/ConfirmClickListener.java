/*
 * Dialog button handler that signs the user out and then refreshes the activity's sign-in menu
 * item, so the menu shows the new state.
 */
package com.ixletor.rogers.raptv.vod;

import android.content.DialogInterface;

import com.ixletor.rogers.raptv.application.login.SignInManager;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {this.activity = activity;}

    public final void onClick(DialogInterface dialog, int which) {
        SignInManager.signOut();
        this.activity.optionsMenuManager.refreshSignInItem();
    }

}
