/*
 * Carries an error code and extra captured when posted and hands them to the player's error
 * listener when run, if one is still set.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

final class ErrorNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final int code;
    final int extra;

    ErrorNotifier(ExoplayerMediaPlayer player, int code, int extra) {
        this.player = player;
        this.code = code;
        this.extra = extra;
    }

    @Override
    public final void run() {
        if(player.errorListener != null) {
            player.errorListener.onError(player, code, extra);
        }
    }
}
