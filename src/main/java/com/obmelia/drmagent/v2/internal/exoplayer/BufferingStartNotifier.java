package com.obmelia.drmagent.v2.internal.exoplayer;

import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

/**
 * Posts MEDIA_INFO_BUFFERING_START. The buffered percentage is read when the task runs, not when
 * it is posted.
 */
final class BufferingStartNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    BufferingStartNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START,
                player.engine.getBufferedPercentage());
        }
    }
}
