/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a renderer of one track type, prepared by the player.
 */
package com.obmelia.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /**
     * Prepares the renderer at the position; returns whether it is ready.
     */
    protected boolean prepare(long positionUs) throws ExoPlaybackException {
        return true;
    }

    /** The duration of the media, or -1 when unknown. */
    protected long getDurationUs() {
        return -1;
    }

    protected void release() {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
