/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an extractor that reads the chunks of one track.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.extractor.Extractor;

public class ChunkExtractorWrapper {
    private final Extractor extractor;

    public ChunkExtractorWrapper(Extractor extractor) {
        this.extractor = extractor;
    }
}
