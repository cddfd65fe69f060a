/*
 * Carries the width and height captured when the size change was reported and passes them to the
 * size listener when run. It skips the call if the listener has been cleared since posting.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

final class VideoSizeNotifier implements Runnable {
    final ExoplayerMediaPlayer player;
    final int width;
    final int height;

    VideoSizeNotifier(ExoplayerMediaPlayer player, int width, int height) {
        this.player = player;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        if(player.videoSizeChangedListener != null) {
            player.videoSizeChangedListener.onVideoSizeChanged(player, width, height);
        }
    }
}
