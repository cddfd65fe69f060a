/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the load control over an allocator.
 */
package com.obmelia.android.exoplayer;

import com.obmelia.android.exoplayer.upstream.Allocator;

public final class DefaultLoadControl implements LoadControl {
    private final Allocator allocator;

    public DefaultLoadControl(Allocator allocator) {
        this.allocator = allocator;
    }
}
