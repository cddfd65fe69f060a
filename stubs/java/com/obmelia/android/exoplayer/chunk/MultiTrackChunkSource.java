/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a chunk source over several chunk sources; message 1 selects one.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.ExoPlaybackException;
import com.obmelia.android.exoplayer.MultiTrackSource;

public class MultiTrackChunkSource implements MultiTrackSource {
    private final ChunkSource[] sources;
    private ChunkSource selected;

    public MultiTrackChunkSource(ChunkSource... sources) {
        this.sources = sources;
        this.selected = sources.length > 0 ? sources[0] : null;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SELECT_TRACK) {
            selected = sources[(Integer) message];
        }
    }
}
