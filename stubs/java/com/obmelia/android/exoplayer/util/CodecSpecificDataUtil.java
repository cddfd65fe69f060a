/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * codec specific data.
 */
package com.obmelia.android.exoplayer.util;

public final class CodecSpecificDataUtil {
    private static final int[] AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE = new int[] {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    private CodecSpecificDataUtil() {
    }

    /**
     * The two-byte AudioSpecificConfig of AAC LC: object type 2, the sampling frequency index and
     * the channel configuration.
     */
    public static byte[] buildAacAudioSpecificConfig(int sampleRate, int numChannels) {
        int sampleRateIndex = -1;
        for (int i = 0; i < AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE.length; i++) {
            if (sampleRate == AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE[i]) {
                sampleRateIndex = i;
            }
        }
        final int audioObjectType = 2;
        return new byte[] {
            (byte) ((audioObjectType << 3) | (sampleRateIndex >> 1)),
            (byte) (((sampleRateIndex & 0x1) << 7) | (numChannels << 3))
        };
    }
}
