package com.ixletor.vstb.a.a.bandwidth;

class BandwidthSucceededRunnable implements Runnable {
    final long val$actualBytesPerSecond;
    final long val$minimumBytesPerSecondForStreaming;
    final BandwidthCheckTask val$task;

    BandwidthSucceededRunnable(BandwidthCheckTask task, long actualBytesPerSecond, long minimumBytesPerSecondForStreaming) {
        this.val$task = task;
        this.val$actualBytesPerSecond = actualBytesPerSecond;
        this.val$minimumBytesPerSecondForStreaming = minimumBytesPerSecondForStreaming;
    }

    @Override
    public void run() {
        this.val$task.listener.onBandwidthCheckSucceeded(this.val$actualBytesPerSecond, this.val$minimumBytesPerSecondForStreaming, this.val$task.getContext());
    }
}
