/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a track of MP4 media.
 */
package com.obmelia.android.exoplayer.extractor.mp4;

import com.obmelia.android.exoplayer.MediaFormat;

public final class Track {
    public static final int TYPE_vide = 0x76696465;
    public static final int TYPE_soun = 0x736F756E;
    public static final int TYPE_text = 0x74657874;

    public final int id;
    public final int type;
    public final long timescale;
    public final long movieTimescale;
    public final long durationUs;
    public final MediaFormat mediaFormat;
    public final TrackEncryptionBox[] sampleDescriptionEncryptionBoxes;
    public final int nalUnitLengthFieldLength;
    public final long[] editListDurations;
    public final long[] editListMediaTimes;

    public Track(int id, int type, long timescale, long movieTimescale, long durationUs, MediaFormat mediaFormat,
                 TrackEncryptionBox[] sampleDescriptionEncryptionBoxes, int nalUnitLengthFieldLength, long[] editListDurations,
                 long[] editListMediaTimes) {
        this.id = id;
        this.type = type;
        this.timescale = timescale;
        this.movieTimescale = movieTimescale;
        this.durationUs = durationUs;
        this.mediaFormat = mediaFormat;
        this.sampleDescriptionEncryptionBoxes = sampleDescriptionEncryptionBoxes;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.editListDurations = editListDurations;
        this.editListMediaTimes = editListMediaTimes;
    }
}
