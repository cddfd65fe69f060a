package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class HeartbeatFaultTask implements Runnable {
    final Activity activity;
    final PKPlayerFragment fragment;
    final OpenVideoResult<OpenVideoResponse> error;

    HeartbeatFaultTask(PKPlayerFragment fragment, Activity activity, OpenVideoResult<OpenVideoResponse> error) {
        this.fragment = fragment;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        // The heartbeat is refused: playback stops and the server's error is shown
        this.fragment.stopPlayback();
        if (!this.activity.isFinishing()) {
            if (this.fragment.timeoutDialog != null && this.fragment.timeoutDialog.isShowing()) {
                this.fragment.timeoutDialog.dismiss();
            }
            this.fragment.timeoutDialog = new ErrorDialogBuilder(this.activity).setServerError(this.error).setMessage(this.error.getErrorMessage()).setPageEvent(PageViewEvent.ASSET_DETAILS).setContent(this.fragment.content).build();
        }
    }
}
