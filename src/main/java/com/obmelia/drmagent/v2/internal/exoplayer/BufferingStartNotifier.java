package com.obmelia.drmagent.v2.internal.exoplayer;

/**
 * Posts info 701. The buffered percentage is read when the task runs, not when it is posted.
 */
final class BufferingStartNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    BufferingStartNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.infoListener != null) {
            player.infoListener.onInfo(player, 701,
                player.engine.getBufferedPercentage());
        }
    }
}
