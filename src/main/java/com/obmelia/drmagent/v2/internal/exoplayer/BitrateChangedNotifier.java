package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * Posts MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE with the new format's bitrate. It does nothing if
 * the info listener is cleared before running.
 */
final class BitrateChangedNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final Format format;

    BitrateChangedNotifier(ExoplayerMediaPlayer player, Format format) {
        this.player = player;
        this.format = format;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, format.bitrate);
        }
    }
}
