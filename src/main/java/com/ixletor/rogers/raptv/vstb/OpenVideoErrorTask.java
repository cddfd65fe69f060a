/*
 * Stops the fragment's playback and, unless the activity is finishing, replaces the fragment's
 * timeoutDialog with a new error dialog built for the fragment's content.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoError;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class OpenVideoErrorTask implements Runnable {
    final Activity activity;
    final PKPlayerFragment fragment;
    final OpenVideoError error;

    OpenVideoErrorTask(PKPlayerFragment fragment, Activity activity, OpenVideoError error) {
        this.fragment = fragment;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        // Too many heartbeats failed: playback stops and an error is shown
        this.fragment.stopPlayback();
        // A finishing activity gets no dialog, but playback has already been stopped either way.
        if (!this.activity.isFinishing()) {
            // An older dialog that is still showing is dismissed first, so the one being replaced
            // is not left on screen.
            if (this.fragment.timeoutDialog != null && this.fragment.timeoutDialog.isShowing()) {
                this.fragment.timeoutDialog.dismiss();
            }
            // The dialog reports the ASSET_DETAILS page event and is kept in timeoutDialog for the
            // next task to dismiss.
            this.fragment.timeoutDialog = new ErrorDialogBuilder(this.activity).setPageEvent(PageViewEvent.ASSET_DETAILS).setContent(this.fragment.content).build();
        }
    }
}
