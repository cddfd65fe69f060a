/*
 * Loads the plugin through PluginManager, takes its player factory from PlayerManager and moves
 * one player through its whole life, each call followed by a wait for the listener event it should
 * cause. Calls and events pair in a fixed order: initialize then initialized, prepare then
 * prepared, start then started and progress, and so on to stop, which yields stopped and then
 * released. The engine class's static fields set the content length and time interval before the
 * player is made.
 */
package com.ixletor.vstb.exposed.player.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixletor.vstb.exposed.plugins.PluginManager;
import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;
import com.ixletor.vstb.hidden.player.v2.PlayerEventRecorder;
import com.ixletor.vstb.nexplayer.adapter.NexPlayerAdapter;
import com.ixletor.vstb.nexplayer.exposed.NexPlayerVstbPlugin;
import com.lanlaza.nexplayerengine.NexPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The NexPlayer plugin, loaded as the app loads it, hands the player manager an engine whose
 * player (the adapter over the engine's stand-in) plays, pauses, resumes, seeks and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class NexPlayerPluginTest {

  private final PlayerEventRecorder recorder = new PlayerEventRecorder();
  private final List<String> events = recorder.events;

  @Test
  public void pluginPlayerPlaysPausesResumesSeeksAndStops() {
    // Both fields are static, so they apply to every engine made afterwards in the same JVM, not
    // only to this test.
    NexPlayer.contentDuration = 120000;
    NexPlayer.timeInterval = 100;
    PluginManager.getInstance().loadPlugin(new NexPlayerVstbPlugin());
    IPlayerFactory factory = PlayerManager.getPlayerFactory(PlayerManager.PlayerType.PLAYER_NEX);

    Application app = RuntimeEnvironment.getApplication();
    FrameLayout container = new FrameLayout(app);
    // The factory is expected to return the plugin's adapter class, which the next line checks.
    AbstractPlayer player = factory.makePlayer(app, "http://127.0.0.1:18080/video/1.m3u8", AbstractPlayer.SOURCE_TYPE_STREAMING, recorder);
    assertTrue(player instanceof NexPlayerAdapter);

    player.initialize();
    await("initialized");
    player.prepare(container);
    await("prepared");
    // Preparing adds exactly one view to the container.
    assertEquals(1, container.getChildCount());

    player.start(0);
    await("started");
    await("progress");
    // The first progress report carries the duration set above.
    assertEquals(120000, recorder.duration);

    player.pause();
    await("paused");
    player.resume();
    await("resumed");
    player.seek(60000);
    await("seeked");
    // The recorder lists "progress" only once until its events are cleared, so clearing here makes
    // the next wait depend on a report after the seek.
    events.clear();
    await("progress");
    // A report after seeking to 60000 ms must be at or beyond that point.
    assertTrue(recorder.position >= 60000);

    player.stop();
    await("stopped");
    await("released");
  }

  /**
   * Polls for up to 10 s, running main-looper tasks each round; on timeout the failure lists every
   * event seen.
   */
  private void await(String event) {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (events.contains(event)) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // Restores the thread's interrupt flag and keeps polling until the deadline.
        Thread.currentThread().interrupt();
      }
    }
    fail("no " + event + " in " + events);
  }
}
