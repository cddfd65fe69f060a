package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;

import java.util.List;

public interface IPlayerManagerListener {

  /**
   * Listener which will be called whenever the player is determined to have prepared.
   * NOTE: This is not equivalent to onBufferingStopped().
   */
  public void onPlayerPrepared();

  /**
   * Listener which will be called when the player has been released.
   */
  public void onPlayerReleased();

  /**
   * Listener which will be called whenever the player has begun buffering.
   */
  public void onBufferingStarted();

  /**
   * Listener which will be called whenever the player has finished buffering.
   */
  public void onBufferingStopped();

  /**
   * Listener which will be called whenever the buffering progress has updated.
   * @param percent The percent that is buffered.
   */
  public void onBufferingProgress(int percent);

  /**
   * Listener which will be called whenever playback has been started.
   */
  public void onPlaybackStarted();

  public void onPlaybackPaused();

  public void onPlaybackResumed();

  /**
   * Listener which will be called whenever playback has been stopped.
   * @param hasCompletedPlayback Flag which will indicate whether the stream has successfully played back to the end or was prematurely stopped.
   */
  public void onPlaybackStopped(boolean hasCompletedPlayback);

  public void onPlaybackSeeked();

  /**
   * Callback which will update the progress of the stream currently playing.
   *
   * @param currentPositionInSeconds The current position of the stream currently playing.
   * @param durationInSeconds The total duration of the stream currently playing.
   */
  public void onPlaybackProgress(int currentPositionInSeconds, int durationInSeconds);

  /**
   * Called every time the content info of the stream is updated.
   * @param streamingInfo The streaming info of the current stream being played.
   */
  public void onContentInfoUpdated(StreamingInfo streamingInfo);

  public void onPlayerManagerError(QPError error);

  public void onScalingModeChanged(int scaledMode);

  public void onClosedCaptionsChanged(boolean enabled, int language);

  public void onCuePointHit(List<CuePoint> cuePoints);
}
