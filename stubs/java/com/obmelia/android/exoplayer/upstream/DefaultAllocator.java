/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an allocator of buffers of one size.
 */
package com.obmelia.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;

    /**
     * Allocates nothing; ExoPlayer's allocator hands out and recycles buffers of this size.
     */
    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
