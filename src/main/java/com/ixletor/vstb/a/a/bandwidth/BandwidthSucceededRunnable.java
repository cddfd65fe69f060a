/*
 * Carries the measured rate and the streaming minimum from reportSuccess to the listener's
 * onBandwidthCheckSucceeded and adds the task's context. Both values are captured as final longs
 * when the runnable is built, so the listener receives the values passed to reportSuccess.
 */
package com.ixletor.vstb.a.a.bandwidth;

class BandwidthSucceededRunnable implements Runnable {
    final long actualBytesPerSecond;
    final long minimumBytesPerSecondForStreaming;
    final BandwidthCheckTask task;

    BandwidthSucceededRunnable(BandwidthCheckTask task, long actualBytesPerSecond, long minimumBytesPerSecondForStreaming) {
        this.task = task;
        this.actualBytesPerSecond = actualBytesPerSecond;
        this.minimumBytesPerSecondForStreaming = minimumBytesPerSecondForStreaming;
    }

    @Override
    public void run() {
        this.task.listener.onBandwidthCheckSucceeded(this.actualBytesPerSecond, this.minimumBytesPerSecondForStreaming, this.task.getContext());
    }
}
