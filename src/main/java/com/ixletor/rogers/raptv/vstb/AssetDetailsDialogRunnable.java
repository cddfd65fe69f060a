/*
 * Stops playback and shows an asset-details error dialog whose message text comes from the failed
 * result's getErrorMessage. The server error and the fragment's content are also attached. Any
 * dialog already held in the fragment's timeoutDialog is dismissed first and then replaced.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class AssetDetailsDialogRunnable implements Runnable {
    final Activity activity;
    final PKPlayerFragment fragment;
    final OpenVideoResult assetResponse;

    AssetDetailsDialogRunnable(PKPlayerFragment fragment, Activity activity, OpenVideoResult response) {
        this.fragment = fragment;
        this.activity = activity;
        this.assetResponse = response;
    }

    @Override
    public final void run() {
        // Playback is stopped whatever state the activity is in; only the dialog work depends on
        // the activity.
        this.fragment.stopPlayback();
        if (!this.activity.isFinishing()) {
            if (this.fragment.timeoutDialog != null && this.fragment.timeoutDialog.isShowing()) {
                this.fragment.timeoutDialog.dismiss();
            }
            // A detached fragment returns null here, so no dialog is built even if the captured
            // activity is still alive.
            Activity hostActivity = this.fragment.getActivity();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                // The message comes from the result itself, and the result is also passed as the
                // server error for the page event.
                this.fragment.timeoutDialog = new ErrorDialogBuilder(this.fragment.getActivity()).setMessage(this.assetResponse.getErrorMessage()).setPageEvent(PageViewEvent.ASSET_DETAILS).setServerError(this.assetResponse).setContent(this.fragment.content).build();
            }
        }
    }
}
