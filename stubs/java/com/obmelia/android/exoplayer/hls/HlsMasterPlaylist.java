/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an HLS master playlist: its variants and subtitles.
 */
package com.obmelia.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<?> subtitles;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<?> subtitles) {
        super(baseUri, TYPE_MASTER);
        this.variants = variants;
        this.subtitles = subtitles;
    }
}
