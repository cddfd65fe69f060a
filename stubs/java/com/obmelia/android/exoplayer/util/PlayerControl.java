/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * controls a player as a media controller does.
 */
package com.obmelia.android.exoplayer.util;

import com.obmelia.android.exoplayer.ExoPlayer;

public final class PlayerControl {
    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }
}
