package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class BandwidthFailedRunnable implements Runnable {
    final BandwidthCheckTask val$task;

    BandwidthFailedRunnable(BandwidthCheckTask task) {
        this.val$task = task;
    }

    @Override
    public void run() {
        this.val$task.listener.onBandwidthCheckFailed(QPErrorFactory.getQPErrorFromCode(2006), this.val$task.getContext());
    }
}
