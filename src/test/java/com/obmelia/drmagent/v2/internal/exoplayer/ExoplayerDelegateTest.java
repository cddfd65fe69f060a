/*
 * Drives ExoplayerDelegate with a session opener that answers at once. It answers either with one
 * DummyTrackRenderer and two empty renderer slots, or with a given exception. The listener records
 * every reported playback state and error in shared lists. Each test idles the main looper, which
 * the delegate was built with, before reading them.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obmelia.android.exoplayer.DummyTrackRenderer;
import com.obmelia.android.exoplayer.TrackRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegate opens a session, prepares the renderers the session hands it and reports the
 * player's states: opening, then ready; a failed session goes back to idle.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoplayerDelegateTest {

    private final List<Integer> states = new ArrayList<Integer>();
    private final List<Exception> errors = new ArrayList<Exception>();

    private ExoplayerDelegate delegate(final Exception failure) {
        final ExoplayerDelegate delegate = new ExoplayerDelegate(null, Looper.getMainLooper(), new ExoplayerDelegate.SessionOpener() {
            @Override
            public void open(ExoplayerDelegate delegate, ExoplayerDelegate.SessionCallback callback) {
                if (failure != null) {
                    callback.onSessionError(failure);
                } else {
                    // Only the first of the three renderer slots is filled, so preparation has to
                    // get past the null slots to reach the final state.
                    callback.onSessionReady(null, new TrackRenderer[] {new DummyTrackRenderer(), null, null});
                }
            }
        }, 64 * 1024, 2, null);
        delegate.addEventListener(new ExoplayerDelegate.PlaybackListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onPlaybackError(Exception exception) {
                errors.add(exception);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }
        });
        return delegate;
    }

    @Test
    public void sessionRenderersArePreparedUntilReady() {
        final ExoplayerDelegate delegate = delegate(null);
        delegate.openSession();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The first state recorded is 2 and the last is 4, which getPlaybackState also returns
        // once the looper is idle; no error is reported.
        assertEquals(Integer.valueOf(2), states.get(0));
        assertEquals(4, delegate.getPlaybackState());
        assertEquals(Integer.valueOf(4), states.get(states.size() - 1));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void failedSessionReturnsToIdle() {
        final ExoplayerDelegate delegate = delegate(new IllegalStateException("no playlist"));
        delegate.openSession();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The session error reaches the listener exactly once, and the delegate's state becomes 1.
        assertEquals(1, errors.size());
        assertEquals(1, delegate.getPlaybackState());
    }
}
