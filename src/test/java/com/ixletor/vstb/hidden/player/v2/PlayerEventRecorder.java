/*
 * Implements IPlayerListener for tests, turning each callback into a short name in a list that
 * tests can poll while the player reports from other threads. It also keeps the last reported
 * position and duration in volatile fields, so their values can be read from the test thread.
 */
package com.ixletor.vstb.hidden.player.v2;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what a player tells its listener, by name, with the last progress it reported
 * ("progress" is listed once until the events are cleared).
 */
public class PlayerEventRecorder implements IPlayerListener {
  /**
   * A copy-on-write list, so tests can read and clear it while player threads add to it.
   */
  public final List<String> events = new CopyOnWriteArrayList<String>();
  /**
   * -1 until the first progress report.
   */
  public volatile int position = -1;
  public volatile int duration;

  @Override public void onPlayerInitialized() { events.add("initialized"); }
  @Override public void onPlayerPrepared() { events.add("prepared"); }
  @Override public void onPlaybackStarted() { events.add("started"); }
  /**
   * One callback gives "completed" at the end of the content and "stopped" otherwise.
   */
  @Override public void onPlaybackStopped(boolean endOfContentReached) { events.add(endOfContentReached ? "completed" : "stopped"); }
  @Override public void onPlaybackPaused() { events.add("paused"); }
  @Override public void onPlaybackResumed() { events.add("resumed"); }
  @Override public void onPlayerReleased() { events.add("released"); }
  @Override public void onPlaybackSeeked() { events.add("seeked"); }
  @Override public void onBufferingStarted() { }
  @Override public void onBufferingProgress(int percentage) { }
  @Override public void onBufferingStopped() { }
  /**
   * Position and duration are updated on every report, even when "progress" is already listed.
   */
  @Override public void onPlaybackProgress(int playbackPositionMsec, int playbackDurationMsec) {
    position = playbackPositionMsec;
    duration = playbackDurationMsec;
    if (!events.contains("progress")) {
      events.add("progress");
    }
  }
  @Override public void onContentInfoUpdated(StreamingInfo streamingInfo) { }
  @Override public void onScalingModeChanged(int playingsize) { }
  @Override public void onClosedCaptionsChanged(boolean enabled, int channel) { }
  /**
   * Errors are recorded with their text, so a failed wait for another event shows them in its
   * message.
   */
  @Override public void onPlayerError(QPError error) { events.add("error " + error); }
}
