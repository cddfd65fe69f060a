/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the sample source of HLS media over its chunk source.
 */
package com.obmelia.android.exoplayer.hls;

import android.os.Handler;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.SampleSource;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;

public final class HlsSampleSource implements SampleSource {
    private final HlsChunkSource chunkSource;
    private final LoadControl loadControl;
    private final int bufferSizeContribution;
    private final Handler eventHandler;
    private final ChunkSampleSource.EventListener eventListener;
    private final int eventSourceId;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution, Handler eventHandler,
                           ChunkSampleSource.EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSizeContribution = bufferSizeContribution;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    /**
     * Returns true at once without loading a chunk; ExoPlayer's sample source returns false until
     * its first chunk has given the track formats.
     */
    @Override
    public boolean prepare(long positionUs) {
        return true;
    }

    @Override
    public long getDurationUs() {
        return chunkSource.getDurationUs();
    }

    @Override
    public void release() {
    }
}
