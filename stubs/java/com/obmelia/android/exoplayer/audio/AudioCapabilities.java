/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the audio encodings the device outputs.
 */
package com.obmelia.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    private final int maxChannelCount;

    private AudioCapabilities(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    /** The stand-in device plays PCM stereo. */
    public static AudioCapabilities getCapabilities(Context context) {
        // This stub always returns stereo, whereas ExoPlayer reads the HDMI audio plug broadcast.
        return new AudioCapabilities(2);
    }
}
