/*
 * Stops playback and shows an error dialog whose message is a string resource for a detected HDMI
 * connection, tagged with the asset details page event. As in the other error runnables, any
 * dialog in the fragment's timeoutDialog is dismissed and replaced, but only while both activities
 * are open.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class HdmiErrorDialogRunnable implements Runnable {
    final Activity activity;
    final PKPlayerFragment fragment;

    HdmiErrorDialogRunnable(PKPlayerFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Playback stops before any activity check, so it stops even if no dialog can be shown.
        this.fragment.stopPlayback();
        if (!this.activity.isFinishing()) {
            if (this.fragment.timeoutDialog != null && this.fragment.timeoutDialog.isShowing()) {
                this.fragment.timeoutDialog.dismiss();
            }
            Activity hostActivity = this.fragment.getActivity();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                // The message comes from resources, and unlike the asset-details runnables no
                // server error result is attached.
                this.fragment.timeoutDialog = new ErrorDialogBuilder(this.fragment.getActivity()).setMessage(this.fragment.getString(R.string.playback_error_hdmi_detected)).setPageEvent(PageViewEvent.ASSET_DETAILS).setContent(this.fragment.content).build();
            }
        }
    }
}
