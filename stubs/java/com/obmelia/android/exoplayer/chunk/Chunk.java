/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a unit of media loaded from a data source.
 */
package com.obmelia.android.exoplayer.chunk;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;

public abstract class Chunk {
    public final DataSource dataSource;
    public final DataSpec dataSpec;
    public final int trigger;
    public final Format format;

    protected Chunk(DataSource dataSource, DataSpec dataSpec, int trigger, Format format) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.trigger = trigger;
        this.format = format;
    }
}
