/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * chooses the format of the next chunk.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.upstream.BandwidthMeter;

public interface FormatEvaluator {

    final class Evaluation {
        public int queueSize;
        public int trigger;
        public Format format;
    }

    /** Adapts the format to the bandwidth that the meter measures. */
    final class AdaptiveEvaluator implements FormatEvaluator {
        private final BandwidthMeter bandwidthMeter;

        public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }

    /** Keeps one format. */
    final class FixedEvaluator implements FormatEvaluator {
    }
}
