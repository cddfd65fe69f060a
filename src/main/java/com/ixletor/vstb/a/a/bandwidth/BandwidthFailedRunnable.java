package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class BandwidthFailedRunnable implements Runnable {
    final BandwidthCheckTask task;

    BandwidthFailedRunnable(BandwidthCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.listener.onBandwidthCheckFailed(QPErrorFactory.getQPErrorFromCode(2006), this.task.getContext());
    }
}
