package com.ixletor.vstb.exposed.player.v2;

import android.widget.FrameLayout;

import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;

/**
 * Base of the player managers: it holds the player that a manager prepares and passes the playback
 * controls on to it.
 */
public abstract class AbstractPlayerManager {

  /**
   * The player, once {@link #preparePlayer(FrameLayout)} has made it.
   */
  protected AbstractPlayer mPlayer = null;

  /**
   * Makes the player and prepares it in the given container.
   *
   * @param containerLayout the layout the video is shown in.
   */
  public abstract void preparePlayer(final FrameLayout containerLayout);

  /**
   * Starts the playback from the given position; a negative position starts from the beginning.
   */
  public void start(int startPosition) {
    if (mPlayer != null) {
      mPlayer.start(startPosition);
    }
  }

  public void pause() {
    if (mPlayer != null) {
      mPlayer.pause();
    }
  }

  public void resume() {
    if (mPlayer != null) {
      mPlayer.resume();
    }
  }

  public void seek(int position) {
    if (mPlayer != null) {
      mPlayer.seek(position);
    }
  }

  public void stop() {
    if (mPlayer != null) {
      mPlayer.stop();
    }
  }
}
