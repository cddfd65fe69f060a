package com.obmelia.drmagent.v2.internal.exoplayer;

/**
 * Posts info 1002 with the value narrowed to int, so values above Integer.MAX_VALUE wrap.
 */
final class PositionChangedNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final long position;

    PositionChangedNotifier(ExoplayerMediaPlayer player, long position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            // The info listener only takes int extras.
            player.infoListener.onInfo(player, 1002, (int) position);
        }
    }
}
