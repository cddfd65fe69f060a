package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * Posts MEDIA_INFO_BANDWIDTH with the value narrowed to int, so values above Integer.MAX_VALUE
 * wrap.
 */
final class PositionChangedNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final long bitrate;

    PositionChangedNotifier(ExoplayerMediaPlayer player, long bitrate) {
        this.player = player;
        this.bitrate = bitrate;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            // The info listener only takes int extras.
            player.infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BANDWIDTH, (int) bitrate);
        }
    }
}
