package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class BandwidthErrorRunnable implements Runnable {
    final QPError val$error;
    final BandwidthCheckTask val$task;

    BandwidthErrorRunnable(BandwidthCheckTask task, QPError error) {
        this.val$task = task;
        this.val$error = error;
    }

    @Override
    public void run() {
        this.val$task.listener.onBandwidthCheckFailed(this.val$error, this.val$task.getContext());
    }
}
