/*
 * Runnable posted by notifyPlayback that delivers the assembled playback info through the
 * listener's onPlaybackError method, using the listener captured when the task was posted.
 */
package com.ixletor.rogers.raptv.ui.widget;

import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;

final class PlaybackInfoNotifier implements Runnable {

  final PlaybackInfo playbackInfo;
  final PlaybackInitializer owner;
  final PlaybackListener listener;

  PlaybackInfoNotifier(final PlaybackInitializer owner,
                              final PlaybackListener listener,
                              final PlaybackInfo playbackInfo) {

    this.owner = owner;
    this.listener = listener;
    this.playbackInfo = playbackInfo;
  }

  @Override
  public final void run() {

    // Read again at run time, so nothing is delivered after cancel().
    if (!owner.cancelled) {

      listener.onPlaybackError(playbackInfo);
    }
  }
}
