/*
 * Handles a player failure by stopping playback and, unless the activity is finishing, replacing
 * the fragment's timeoutDialog with a new error dialog for its content.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class PlayerErrorTask implements Runnable {
    final Activity activity;
    final PKPlayerFragment fragment;

    PlayerErrorTask(PKPlayerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Playback stops first, even when the activity is finishing.
        this.fragment.stopPlayback();
        if (!this.activity.isFinishing()) {
            // An older dialog that is still showing is dismissed before the reference to it is
            // replaced.
            if (this.fragment.timeoutDialog != null && this.fragment.timeoutDialog.isShowing()) {
                this.fragment.timeoutDialog.dismiss();
            }
            this.fragment.timeoutDialog = new ErrorDialogBuilder(this.activity).setPageEvent(PageViewEvent.ASSET_DETAILS).setContent(this.fragment.content).build();
        }
    }
}
