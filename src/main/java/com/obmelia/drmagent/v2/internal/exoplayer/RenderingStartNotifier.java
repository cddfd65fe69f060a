package com.obmelia.drmagent.v2.internal.exoplayer;

/**
 * Posts info 3 with extra 0 when a frame is drawn, if the info listener is still set.
 */
final class RenderingStartNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    RenderingStartNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, 3, 0);
        }
    }
}
