/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the next chunk to load, as a chunk source gives it.
 */
package com.obmelia.android.exoplayer.chunk;

public final class ChunkOperationHolder {
    public int queueSize;
    public Chunk chunk;
    public boolean endOfStream;
}
