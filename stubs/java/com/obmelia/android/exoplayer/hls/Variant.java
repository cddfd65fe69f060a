/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a variant of an HLS master playlist.
 */
package com.obmelia.android.exoplayer.hls;

import com.obmelia.android.exoplayer.chunk.Format;

public final class Variant {
    public final String url;
    public final Format format;

    public Variant(String url, Format format) {
        this.url = url;
        this.format = format;
    }
}
