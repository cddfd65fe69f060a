package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * Posts MEDIA_INFO_VIDEO_RENDERING_START with extra 0 when a frame is drawn, if the info
 * listener is still set.
 */
final class RenderingStartNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    RenderingStartNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }
}
