/*
 * Robolectric tests for PKPlayerControlsView hosted in a bare Activity. setUp installs a listener
 * that records each callback as a string in calls, so a test drives buttons and the seek bar and
 * then compares the recorded sequence. The duration passed to setDuration decides whether seeking
 * and the 30 s rewind are enabled and how the played and total times are formatted.
 */
package com.ixletor.rogers.raptv.vstb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixletor.rodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's controls: pause/resume, seek, back 30 s and full screen reach the controls listener,
 * and seeking waits for a known duration.
 */
@RunWith(RobolectricTestRunner.class)
public class PKPlayerControlsViewTest {

    /**
     * Listener callbacks in the order they arrived; seekTo also records its position.
     */
    private final List<String> calls = new ArrayList<String>();
    private PKPlayerControlsView controls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new ControlsTimeout for each test; the view goes into the activity before the listener
        // is set.
        controls = new PKPlayerControlsView(activity, new ControlsTimeout());
        activity.setContentView(controls);
        controls.setListener(new PlayerControlsListener() {
            @Override public void enterFullScreen() { calls.add("enterFullScreen"); }
            @Override public void exitFullScreen() { calls.add("exitFullScreen"); }
            @Override public void seekTo(int position) { calls.add("seekTo " + position); }
            @Override public void skipBackward() { calls.add("skipBackward"); }
            // Not recorded, so the expected sequences ignore how often this is called.
            @Override public void resetInactivityTimer() { }
            @Override public void togglePlayback() { calls.add("togglePlayback"); }
        });
        // Each test starts from a view that is not buffering and has its controls shown.
        controls.setBuffering(false);
        controls.showControls();
    }

    @Test
    public void pauseSeekRewindAndFullScreenReachTheListener() {
        controls.setControlsEnabled(true);
        controls.setDuration(600000);
        // 65000 ms is 1 min 5 s, shown as 01:05, and 600000 ms is 10 min, shown as 10:00.
        controls.setPlayedTime(65000);
        assertEquals("01:05", text(R.id.fullscreen_time_played));
        assertEquals("10:00", text(R.id.fullscreen_time_duration));

        controls.findViewById(R.id.embedded_button_play).performClick();
        controls.findViewById(R.id.embedded_button_to_fullscreen).performClick();
        // The click only reaches the listener; the test calls setFullScreen itself to switch to
        // the full-screen controls.
        controls.setFullScreen(true);
        assertEquals(View.VISIBLE, controls.findViewById(R.id.fullscreen_controls).getVisibility());
        assertEquals(View.GONE, controls.findViewById(R.id.embedded_controls).getVisibility());

        controls.findViewById(R.id.fullscreen_button_rewind30s).performClick();
        SeekBar seekBar = fullScreenSeekBar();
        seekBar.setProgress(120000);
        // The start and stop tracking calls simulate a drag; the expected list holds exactly one
        // seekTo 120000, from this drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        controls.findViewById(R.id.fullscreen_button_to_embedded).performClick();

        // The full sequence in click order, with resetInactivityTimer calls left out.
        assertEquals("[togglePlayback, enterFullScreen, skipBackward, seekTo 120000, exitFullScreen]", calls.toString());
    }

    @Test
    public void seekingAndRewindWaitForAKnownDuration() {
        controls.setControlsEnabled(true);
        assertTrue(controls.findViewById(R.id.embedded_button_play).isEnabled());
        // With no duration set, only play is enabled; rewind and seeking stay off and the duration
        // reads label_unknown_time.
        assertFalse(controls.findViewById(R.id.fullscreen_button_rewind30s).isEnabled());
        assertFalse(fullScreenSeekBar().isEnabled());
        assertEquals(controls.getResources().getString(R.string.label_unknown_time), text(R.id.fullscreen_time_duration));

        controls.setDuration(3725000);
        assertTrue(controls.findViewById(R.id.fullscreen_button_rewind30s).isEnabled());
        assertTrue(fullScreenSeekBar().isEnabled());
        // 3725000 ms is 1 h 2 min 5 s; once there are hours the format is H:MM:SS, not the MM:SS
        // used for ten minutes.
        assertEquals("1:02:05", text(R.id.fullscreen_time_duration));

        // a live stream reports no duration: seeking is off again
        controls.setDuration(-1);
        assertFalse(fullScreenSeekBar().isEnabled());
    }

    private String text(int id) {
        return ((TextView) controls.findViewById(id)).getText().toString();
    }

    /**
     * The seek bar is looked up as the first child of its container, not by an id of its own.
     */
    private SeekBar fullScreenSeekBar() {
        return (SeekBar) ((ViewGroup) controls.findViewById(R.id.fullscreen_seekbar_container)).getChildAt(0);
    }
}
