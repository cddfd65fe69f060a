/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * hands out the buffer memory of the sources.
 */
package com.obmelia.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}
