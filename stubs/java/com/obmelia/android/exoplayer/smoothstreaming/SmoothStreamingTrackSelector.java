/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * selects the tracks of a manifest that a chunk source plays.
 */
package com.obmelia.android.exoplayer.smoothstreaming;

import java.io.IOException;

public interface SmoothStreamingTrackSelector {

    interface Output {
        void adaptiveTrack(SmoothStreamingManifest manifest, int element, int[] trackIndices);

        void fixedTrack(SmoothStreamingManifest manifest, int element, int trackIndex);
    }

    void selectTracks(SmoothStreamingManifest manifest, Output output) throws IOException;
}
