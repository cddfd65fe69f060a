/*
 * Adapts a platform android.media.MediaPlayer to the agent's BasePlayer contract. Most control and
 * query calls go straight through to the wrapped player, and the surface and scaling calls are
 * skipped on platform levels that lack them. Each listener setter installs a platform listener
 * that re-posts the event through the inherited handler and hands the client the wrapper, not the
 * platform player. Error events block the platform callback thread until the client answers,
 * because the platform needs that answer as a return value. The raw player stays reachable through
 * retrieveMediaPlayer.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnBufferingUpdateListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnCompletionListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnErrorListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnInfoListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnPreparedListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnSeekCompleteListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer.OnVideoSizeChangedListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeMediaPlayerWrapper extends BasePlayer {

    //
    // Fields
    //

    // The actual media player
    private android.media.MediaPlayer mMediaPlayer;

    //
    // Constructors
    //

    public NativeMediaPlayerWrapper(DRMContentImpl drmContent, PlayerType type, Looper looper, android.media.MediaPlayer mediaPlayer) {

        // Java requires super to run first, so a null mediaPlayer is rejected by the check below
        // only after BasePlayer setup has already run.
        super(drmContent, looper, type);

        // Validate
        DRMUtilities.requireNonNull("mediaPlayer", mediaPlayer);

        // Keep reference
        mMediaPlayer = mediaPlayer;
    }

    //
    // Public methods
    //

    @Override
    public final void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    /**
     * Surface output exists on the platform player only from API level 14, so on older platforms
     * this call does nothing and raises no error.
     */
    @Override
    public final void setSurface(Surface surface) {
        // Bail out if not supported
        if (Build.VERSION.SDK_INT < 14) return;

        mMediaPlayer.setSurface(surface);
    }

    /**
     * Scaling modes exist only from API level 16; below that the requested mode is ignored without
     * error.
     */
    @Override
    public final void setVideoScalingMode(int mode) {
        // Bail out if not supported
        if (Build.VERSION.SDK_INT < 16) return;

        mMediaPlayer.setVideoScalingMode(mode);
    }

    @Override
    public final void prepare() throws IOException, IllegalStateException {
        // Blocks the calling thread until the platform player is prepared, and can throw
        // IOException if the data source cannot be read.
        mMediaPlayer.prepare();
    }

    @Override
    public final void prepareAsync() throws IllegalStateException {
        // Returns at once; readiness is reported later through the listener installed by
        // setOnPreparedListener, delivered via the handler.
        mMediaPlayer.prepareAsync();
    }

    /**
     * Platform state rules apply unchanged: an IllegalStateException from start, stop, pause or
     * seekTo reaches the caller as it is.
     */
    @Override
    public final void start() throws IllegalStateException {
        mMediaPlayer.start();
    }

    @Override
    public final void stop() throws IllegalStateException {
        mMediaPlayer.stop();
    }

    @Override
    public final void pause() throws IllegalStateException {
        mMediaPlayer.pause();
    }

    @Override
    public final void setWakeMode(Context context, int mode) {
        // The platform player needs the WAKE_LOCK permission for this mode to take effect.
        mMediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public final void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public final int getVideoWidth() {
        // Both video dimensions come from the platform player, which reports 0 until they are
        // known or when there is no video.
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public final int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public final boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public final void seekTo(int msec) throws IllegalStateException {
        // The offset in milliseconds goes through unchanged; the end of the seek is reported
        // through the seek-complete listener.
        mMediaPlayer.seekTo(msec);
    }

    @Override
    public final int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        // The platform returns -1 when no duration is available, for example for live streams.
        return mMediaPlayer.getDuration();
    }

    /**
     * The next player is ignored, so this backend never chains into another player.
     */
    @Override
    public final void setNextMediaPlayer(com.obmelia.drmagent.v2.mediaplayer.MediaPlayer next) {
        // noop
    }

    @Override
    public final void release() {
        // This frees the platform player, but the wrapper keeps its reference, so any later call
        // reaches a released player.
        mMediaPlayer.release();
    }

    @Override
    public final void reset() {
        // This returns the platform player to its idle state, so a data source must be set again
        // before the next prepare.
        mMediaPlayer.reset();
    }

    @Override
    public final void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public final boolean isLooping() {
        return false;
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        // Each channel volume is a scalar from 0.0 to 1.0 and is passed through unchanged.
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
        // The platform accepts a session id only before a data source is set; in any other state
        // it throws IllegalStateException.
        mMediaPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public final int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public final void attachAuxEffect(int effectId) {
        mMediaPlayer.attachAuxEffect(effectId);
    }

    @Override
    public final void setAuxEffectSendLevel(float level) {
        mMediaPlayer.setAuxEffectSendLevel(level);
    }


    // --- Callbacks

    @Override
    public final void setOnPreparedListener(final OnPreparedListener listener) {
        // A null listener clears the platform listener. Otherwise the platform callback only posts
        // a task, so the client listener runs later on the handler's thread and receives this
        // wrapper instead of the platform player.
        mMediaPlayer.setOnPreparedListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnPreparedListener() {
                            @Override
                            public final void onPrepared(android.media.MediaPlayer media) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onPrepared(NativeMediaPlayerWrapper.this);
                                    }
                                });
                            }
                        });
    }

    @Override
    public final void setOnCompletionListener(final OnCompletionListener listener) {
        // Same re-posting pattern as the prepared listener: the platform's MediaPlayer argument is
        // dropped and this wrapper is passed instead.
        mMediaPlayer.setOnCompletionListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnCompletionListener() {
                            @Override
                            public final void onCompletion(android.media.MediaPlayer media) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onCompletion(NativeMediaPlayerWrapper.this);
                                    }
                                });
                            }
                        });

    }

    @Override
    public final void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mMediaPlayer.setOnBufferingUpdateListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public final void onBufferingUpdate(android.media.MediaPlayer mediaPlayer, final int percent) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onBufferingUpdate(NativeMediaPlayerWrapper.this, percent);
                                    }
                                });
                            }
                        });

    }

    @Override
    public final void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mMediaPlayer.setOnSeekCompleteListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnSeekCompleteListener() {
                            // A seek-complete event is delivered through the handler in the same
                            // way, after the platform has already finished the seek.
                            @Override
                            public final void onSeekComplete(android.media.MediaPlayer mediaPlayer) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onSeekComplete(NativeMediaPlayerWrapper.this);
                                    }
                                });
                            }
                        });
    }

    @Override
    public final void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public final void onVideoSizeChanged(android.media.MediaPlayer mediaPlayer, final int width, final int height) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onVideoSizeChanged(NativeMediaPlayerWrapper.this, width, height);
                                    }
                                });
                            }
                        });
    }

    @Override
    public final void setOnErrorListener(final OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnErrorListener() {
                            @Override
                            public final boolean onError(android.media.MediaPlayer mediaPlayer, final int what, final int extra) {

                                // The latch lets this platform callback thread wait for the
                                // handler to run the client listener, and the AtomicBoolean
                                // carries the listener's answer back across threads. A fresh pair
                                // is created for each error event.
                                final CountDownLatch latch = new CountDownLatch(1);
                                final AtomicBoolean result = new AtomicBoolean(false);

                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        boolean ret = listener.onError(NativeMediaPlayerWrapper.this, what, extra);
                                        result.set(ret);
                                        latch.countDown();
                                    }
                                });

                                try {
                                    // Waits at most 10000 ms. On a timeout the result is whatever
                                    // has been set so far, normally still false, and the platform
                                    // then treats the error as unhandled and goes on to its
                                    // completion callback.
                                    if (!latch.await(10000, TimeUnit.MILLISECONDS)) {
                                        DRMUtilities.logError(NativeMediaPlayerWrapper.class.getSimpleName(), "Timeout occurred while waiting for error callback to return");
                                    }
                                    return result.get();
                                } catch (InterruptedException e) {
                                    DRMUtilities.logWarning(NativeMediaPlayerWrapper.class.getSimpleName(), "Interrupted while waiting for error callback to return");
                                    // An interrupt ends the wait and reports the error as
                                    // unhandled, while the posted listener may still run later.
                                    return false;
                                }
                            }
                        });
    }

    @Override
    public final void setOnInfoListener(final OnInfoListener listener) {
        mMediaPlayer.setOnInfoListener(
                (listener == null)
                        ? null
                        : new android.media.MediaPlayer.OnInfoListener() {
                            @Override
                            public final boolean onInfo(android.media.MediaPlayer mediaPlayer, final int what, final int extra) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onInfo(NativeMediaPlayerWrapper.this, what, extra);
                                    }
                                });
                                // true is returned before the client listener has run, so the
                                // platform always treats info events as handled. The value
                                // returned by listener.onInfo is discarded.
                                return true;
                            }
                        });
    }

    @Override
    public final Object retrieveMediaPlayer() {
        // Returns the wrapped platform player as an Object; callers cast it to
        // android.media.MediaPlayer to reach calls the wrapper does not expose, and in doing so
        // bypass its listener re-posting.
        return mMediaPlayer;
    }


}
