/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a source of media samples for the renderers.
 */
package com.obmelia.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /** Prepares the source at the position; returns whether it is ready. */
    boolean prepare(long positionUs) throws IOException;

    /** The duration of the media, or -1 when unknown. */
    long getDurationUs();

    void release();
}
