/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the format of a chunk: id, MIME type, size, audio and bitrate.
 */
package com.obmelia.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int audioChannels;
    public final int audioSamplingRate;
    public final int bitrate;
    public final String language;
    public final String codecs;

    public Format(String id, String mimeType, int width, int height, float frameRate, int audioChannels, int audioSamplingRate, int bitrate) {
        this(id, mimeType, width, height, frameRate, audioChannels, audioSamplingRate, bitrate, null, null);
    }

    public Format(String id, String mimeType, int width, int height, float frameRate, int audioChannels, int audioSamplingRate, int bitrate,
                  String language, String codecs) {
        this.id = id;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.audioChannels = audioChannels;
        this.audioSamplingRate = audioSamplingRate;
        this.bitrate = bitrate;
        this.language = language;
        this.codecs = codecs;
    }

    /** Formats are the same when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Format && (id == null ? ((Format) other).id == null : id.equals(((Format) other).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
