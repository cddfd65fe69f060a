/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the chunk source of HLS media: the variants of the playlist, switched
 * by the bandwidth.
 */
package com.obmelia.android.exoplayer.hls;

import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSource;

public class HlsChunkSource {
    public static final int ADAPTIVE_MODE_NONE = 0;
    public static final int ADAPTIVE_MODE_SPLICE = 1;
    public static final int ADAPTIVE_MODE_ABRUPT = 3;

    private final DataSource dataSource;
    private final String playlistUrl;
    private final HlsPlaylist playlist;
    private final BandwidthMeter bandwidthMeter;
    private final int[] variantIndices;
    private final int adaptiveMode;
    private final long minBufferDurationToSwitchUpMs;
    private final long maxBufferDurationToSwitchDownMs;

    public HlsChunkSource(DataSource dataSource, String playlistUrl, HlsPlaylist playlist, BandwidthMeter bandwidthMeter,
                          int[] variantIndices, int adaptiveMode, long minBufferDurationToSwitchUpMs, long maxBufferDurationToSwitchDownMs) {
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
        this.playlist = playlist;
        this.bandwidthMeter = bandwidthMeter;
        this.variantIndices = variantIndices;
        this.adaptiveMode = adaptiveMode;
        this.minBufferDurationToSwitchUpMs = minBufferDurationToSwitchUpMs;
        this.maxBufferDurationToSwitchDownMs = maxBufferDurationToSwitchDownMs;
    }

    /** The duration of a media playlist, or -1 for a master playlist or a live one. */
    public long getDurationUs() {
        // Loads nothing, so a master playlist always yields -1 here; ExoPlayer's chunk source
        // loads a variant's media playlist and takes the duration from it.
        if (playlist instanceof HlsMediaPlaylist && !((HlsMediaPlaylist) playlist).live) {
            return ((HlsMediaPlaylist) playlist).durationUs;
        }
        return -1;
    }
}
