/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * reads the data that a data spec names.
 */
package com.obmelia.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; returns the number of bytes that can be read, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;
}
