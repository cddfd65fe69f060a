/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a chunk of media samples between two times.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

public abstract class MediaChunk extends Chunk {
    public final long startTimeUs;
    public final long endTimeUs;
    public final int chunkIndex;

    protected MediaChunk(DataSource dataSource, DataSpec dataSpec, int trigger, Format format, long startTimeUs, long endTimeUs, int chunkIndex) {
        super(dataSource, dataSpec, trigger, format);
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.chunkIndex = chunkIndex;
    }
}
