/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a source with several tracks; message 1 selects a track.
 */
package com.obmelia.android.exoplayer;

public interface MultiTrackSource extends ExoPlayer.ExoPlayerComponent {
    int MSG_SELECT_TRACK = 1;
}
