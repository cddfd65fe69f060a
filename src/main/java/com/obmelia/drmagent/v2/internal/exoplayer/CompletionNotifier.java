/*
 * Delivers the completion event to the player's completion listener when run, and does nothing if
 * that listener has been cleared since posting.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

final class CompletionNotifier implements Runnable {
    final ExoplayerMediaPlayer player;

    CompletionNotifier(ExoplayerMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if(player.completionListener != null) {
            player.completionListener.onCompletion(player);
        }
    }
}
