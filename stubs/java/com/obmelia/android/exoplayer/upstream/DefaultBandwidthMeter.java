/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a bandwidth meter: each transfer gives a sample of bytes over time,
 * posted to the listener.
 */
package com.obmelia.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startTimeMs;
    private long bytes;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        startTimeMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd() {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startTimeMs);
        final long sampleBytes = bytes;
        // The estimate is the last transfer alone, e.g. 500000 bytes in 1000 ms gives 4000000
        // bits/s; ExoPlayer's meter keeps a weighted median over recent samples.
        if (elapsedMs > 0) {
            bitrateEstimate = sampleBytes * 8000 / elapsedMs;
        }
        final long estimate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, sampleBytes, estimate);
                }
            });
        }
    }
}
