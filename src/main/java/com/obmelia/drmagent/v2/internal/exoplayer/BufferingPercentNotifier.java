package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * Posts MEDIA_INFO_VIDEO_TRACK_LAGGING with the given int as extra, if an info listener is
 * present when it runs.
 */
final class BufferingPercentNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final int droppedFrames;

    BufferingPercentNotifier(ExoplayerMediaPlayer player, int droppedFrames) {
        this.player = player;
        this.droppedFrames = droppedFrames;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, droppedFrames);
        }
    }
}
