/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the audio output; its errors.
 */
package com.obmelia.android.exoplayer.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    public static final class WriteException extends Exception {
        public WriteException(String message) {
            super(message);
        }
    }

    private AudioTrack() {
    }
}
