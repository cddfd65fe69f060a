/*
 * Posts a buffering update to the buffering update listener, reading the engine's buffered
 * percentage when the task runs, and skips it if the listener was cleared.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

final class BufferingUpdateNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    BufferingUpdateNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.bufferingUpdateListener != null) {
            player.bufferingUpdateListener.onBufferingUpdate(player,
                player.engine.getBufferedPercentage());
        }
    }
}
