package com.ixletor.vstb.hidden.player.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android player (the ads' engine) plays a clip to its end and releases itself, reporting its
 * progress on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlayerImplTest {

  private static final String AD = "http://127.0.0.1:18080/vast/preroll.mp4";

  private final List<String> events = new ArrayList<String>();
  private int lastPosition;

  @Test
  public void playsAClipToItsEndAndReleases() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(3000, 0));
    Application app = RuntimeEnvironment.getApplication();
    AndroidPlayerImpl player = new AndroidPlayerImpl(app, AD, AbstractPlayer.SOURCE_TYPE_STREAMING, new Recorder());

    player.initialize();
    player.prepare(null);
    shadowOf(Looper.getMainLooper()).idle();
    player.start(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

    assertEquals("initialized", events.get(0));
    assertEquals("prepared", events.get(1));
    assertEquals("started", events.get(2));
    assertTrue(events.contains("progress"));
    assertTrue(lastPosition > 0 && lastPosition <= 3000);
    assertEquals("completed", events.get(events.size() - 2));
    assertEquals("released", events.get(events.size() - 1));
  }

  private class Recorder implements IPlayerListener {
    @Override public void onPlayerInitialized() { events.add("initialized"); }
    @Override public void onPlayerPrepared() { events.add("prepared"); }
    @Override public void onPlaybackStarted() { events.add("started"); }
    @Override public void onPlaybackStopped(boolean endOfContentReached) { events.add(endOfContentReached ? "completed" : "stopped"); }
    @Override public void onPlaybackPaused() { events.add("paused"); }
    @Override public void onPlaybackResumed() { events.add("resumed"); }
    @Override public void onPlayerReleased() { events.add("released"); }
    @Override public void onPlaybackSeeked() { events.add("seeked"); }
    @Override public void onBufferingStarted() { }
    @Override public void onBufferingProgress(int percentage) { }
    @Override public void onBufferingStopped() { }
    @Override public void onPlaybackProgress(int position, int duration) {
      lastPosition = position;
      if (!events.contains("progress")) {
        events.add("progress");
      }
    }
    @Override public void onContentInfoUpdated(StreamingInfo streamingInfo) { }
    @Override public void onScalingModeChanged(int playingsize) { }
    @Override public void onClosedCaptionsChanged(boolean enabled, int channel) { }
    @Override public void onPlayerError(QPError error) { events.add("error " + error); }
  }
}
