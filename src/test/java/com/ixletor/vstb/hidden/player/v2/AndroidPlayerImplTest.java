package com.ixletor.vstb.hidden.player.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/**
 * The Android player (the ads' engine) plays a clip to its end and releases itself, reporting its
 * progress on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlayerImplTest {

  private static final String AD = "http://127.0.0.1:18080/vast/preroll.mp4";

  private final PlayerEventRecorder recorder = new PlayerEventRecorder();
  private final List<String> events = recorder.events;

  @Test
  public void playsAClipToItsEndAndReleases() {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AD), new ShadowMediaPlayer.MediaInfo(3000, 0));
    Application app = RuntimeEnvironment.getApplication();
    AndroidPlayerImpl player = new AndroidPlayerImpl(app, AD, AbstractPlayer.SOURCE_TYPE_STREAMING, recorder);

    player.initialize();
    player.prepare(null);
    shadowOf(Looper.getMainLooper()).idle();
    // with no container the clip has no surface; the media player still reports its video size
    player.onVideoSizeChanged(null, 0, 0);
    player.start(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

    assertEquals("initialized", events.get(0));
    assertEquals("prepared", events.get(1));
    assertEquals("started", events.get(2));
    assertTrue(events.contains("progress"));
    assertTrue(recorder.position > 0 && recorder.position <= 3000);
    assertEquals("completed", events.get(events.size() - 2));
    assertEquals("released", events.get(events.size() - 1));
  }
}
