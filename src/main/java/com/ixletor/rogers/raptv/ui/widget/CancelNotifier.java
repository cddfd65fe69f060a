package com.ixletor.rogers.raptv.ui.widget;

/**
 * Runnable class that calls the listener on the provided thread handler
 * to indicate that playback start has been cancelled.
 */
final class CancelNotifier implements Runnable {

  final PlaybackListener listener;
  final PlaybackInitializer owner;

  CancelNotifier(final PlaybackInitializer owner,
                        final PlaybackListener listener) {

    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public final void run() {

    // No end notice is sent after an explicit cancel(), only for dialog or sign-in cancellation.
    if (!owner.cancelled) {

      listener.onPlaybackEnded();
    }
  }
}
