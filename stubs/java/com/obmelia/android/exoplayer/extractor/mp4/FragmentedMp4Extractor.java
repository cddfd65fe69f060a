/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the extractor of fragmented MP4 media.
 */
package com.obmelia.android.exoplayer.extractor.mp4;

import com.obmelia.android.exoplayer.extractor.Extractor;

public final class FragmentedMp4Extractor implements Extractor {
    private final int flags;
    private Track track;

    public FragmentedMp4Extractor(int flags) {
        this.flags = flags;
    }

    /** Sets the one track the fragments hold, when the media has no moov box. */
    public void setTrack(Track track) {
        this.track = track;
    }
}
