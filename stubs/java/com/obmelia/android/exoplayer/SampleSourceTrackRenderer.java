/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a renderer that pulls its samples from a sample source.
 */
package com.obmelia.android.exoplayer;

import java.io.IOException;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {
    private final SampleSource source;

    protected SampleSourceTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected boolean prepare(long positionUs) throws ExoPlaybackException {
        try {
            return source == null || source.prepare(positionUs);
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected long getDurationUs() {
        return source == null ? -1 : source.getDurationUs();
    }

    @Override
    protected void release() {
        if (source != null) {
            source.release();
        }
    }
}
