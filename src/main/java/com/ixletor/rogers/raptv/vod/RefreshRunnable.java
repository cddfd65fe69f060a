/*
 * Refreshes the activity's sign-in menu item; ActivityEventListener runs it on the UI thread after
 * a successful login.
 */
package com.ixletor.rogers.raptv.vod;

final class RefreshRunnable implements Runnable {
    final ActivityEventListener listener;

    RefreshRunnable(ActivityEventListener listener) {this.listener = listener;}

    public final void run() {
        this.listener.activity.optionsMenuManager.refreshSignInItem();
    }

}
