/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * what the decoders of the device can do.
 */
package com.obmelia.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    private MediaCodecUtil() {
    }

    /** The largest H.264 frame, in pixels, that the stand-in decoder takes: 1920x1088. */
    public static int maxH264DecodableFrameSize() throws DecoderQueryException {
        // This stub returns a fixed size, whereas ExoPlayer derives it from the H.264 profile
        // levels that the device decoder reports.
        return 1920 * 1088;
    }
}
