/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a sample source that loads chunks from a chunk source: preparing
 * prepares the chunk source, enables its first track and asks for the first chunk.
 */
package com.obmelia.android.exoplayer.chunk;

import android.os.Handler;

import com.obmelia.android.exoplayer.LoadControl;
import com.obmelia.android.exoplayer.SampleSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ChunkSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs,
                             long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    private final ChunkSource chunkSource;
    private final LoadControl loadControl;
    private final int bufferSizeContribution;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private final ChunkOperationHolder operation = new ChunkOperationHolder();
    private boolean enabled;

    public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution, Handler eventHandler,
                             EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSizeContribution = bufferSizeContribution;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public boolean prepare(long positionUs) throws IOException {
        if (!chunkSource.prepare()) {
            chunkSource.maybeThrowError();
            return false;
        }
        if (!enabled && chunkSource.getTrackCount() > 0) {
            // ExoPlayer enables a track only when the player asks, not while preparing, whereas
            // this stub enables track 0 and requests its first chunk at once.
            chunkSource.enable(0);
            enabled = true;
            chunkSource.continueBuffering(positionUs);
            chunkSource.getChunkOperation(Collections.<MediaChunk>emptyList(), positionUs, operation);
            final Chunk chunk = operation.chunk;
            if (chunk != null && eventListener != null && eventHandler != null) {
                // This stub fires the format change on prepare and never loads the chunk, whereas
                // ExoPlayer reports it when samples of the chunk are read.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDownstreamFormatChanged(eventSourceId, chunk.format, chunk.trigger, 0);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public long getDurationUs() {
        return chunkSource.getTrackCount() > 0 ? chunkSource.getFormat(0).durationUs : -1;
    }

    @Override
    public void release() {
        if (enabled) {
            chunkSource.disable(Collections.<MediaChunk>emptyList());
            enabled = false;
        }
    }
}
