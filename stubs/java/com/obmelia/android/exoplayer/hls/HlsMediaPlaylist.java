/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an HLS media playlist: its segments.
 */
package com.obmelia.android.exoplayer.hls;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    public static final class Segment {
        public final String url;
        public final double durationSecs;
        public final int discontinuitySequenceNumber;
        public final long startTimeUs;
        public final boolean isEncrypted;
        public final String encryptionKeyUri;
        public final String encryptionIV;
        public final int byterangeOffset;
        public final int byterangeLength;

        public Segment(String url, double durationSecs, int discontinuitySequenceNumber, long startTimeUs, boolean isEncrypted,
                       String encryptionKeyUri, String encryptionIV, int byterangeOffset, int byterangeLength) {
            this.url = url;
            this.durationSecs = durationSecs;
            this.discontinuitySequenceNumber = discontinuitySequenceNumber;
            this.startTimeUs = startTimeUs;
            this.isEncrypted = isEncrypted;
            this.encryptionKeyUri = encryptionKeyUri;
            this.encryptionIV = encryptionIV;
            this.byterangeOffset = byterangeOffset;
            this.byterangeLength = byterangeLength;
        }
    }

    public final int mediaSequence;
    public final int targetDurationSecs;
    public final int version;
    public final boolean live;
    public final List<Segment> segments;
    public final String mediaFormat;
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, int mediaSequence, int targetDurationSecs, int version, boolean live, List<Segment> segments,
                            String mediaFormat) {
        super(baseUri, TYPE_MEDIA);
        this.mediaSequence = mediaSequence;
        this.targetDurationSecs = targetDurationSecs;
        this.version = version;
        this.live = live;
        this.segments = segments;
        this.mediaFormat = mediaFormat;
        if (segments.isEmpty()) {
            durationUs = 0;
        } else {
            final Segment last = segments.get(segments.size() - 1);
            durationUs = last.startTimeUs + (long) (last.durationSecs * 1000000);
        }
    }
}
