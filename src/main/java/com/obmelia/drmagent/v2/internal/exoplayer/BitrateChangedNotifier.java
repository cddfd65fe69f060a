package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.android.exoplayer.chunk.Format;

/**
 * Posts info 1003 with the new format's bitrate. It does nothing if the info listener is cleared
 * before running.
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
            player.infoListener.onInfo(player, 1003, format.bitrate);
        }
    }
}
