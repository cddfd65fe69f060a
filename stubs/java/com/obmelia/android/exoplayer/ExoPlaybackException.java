/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an error of playback.
 */
package com.obmelia.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
