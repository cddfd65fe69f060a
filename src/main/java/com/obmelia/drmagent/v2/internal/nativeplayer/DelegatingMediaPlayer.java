/*
 * Wraps a BasePlayer behind the MediaPlayer interface, forwarding most calls unchanged while
 * keeping a DRMContentImpl in step with playback: stopping it on error, reset and release,
 * recording seek positions and audio or subtitle track choices, and toggling subtitle rendering
 * around seeks. The playerType given at construction chooses how listeners are attached. For
 * ANDROID_NATIVE and EXOPLAYER each listener is wrapped so callbacks report this wrapper rather
 * than the inner player. For NXP_LIFEVIBES the listener, the inner player and this wrapper go to
 * LVMediaPlayerHelper. After release the inner player reference is null, and isPlaying then
 * returns false.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of {@link MediaPlayer} that delegates all playback calls to another player instance
 *
 */
public final class DelegatingMediaPlayer
    implements
    MediaPlayer
{
    public static String TAG = "DelegatingMediaPlayer";

    /**
     * Content state that many methods update alongside the inner player; it is never replaced
     * after construction.
     */
    private DRMContentImpl drmContent;
    /**
     * Inner player that receives forwarded calls; release sets it to null.
     */
    private BasePlayer player;
    /**
     * Chooses the listener path in each switch; a value not listed in a switch registers nothing,
     * since those switches have no default.
     */
    private PlayerType playerType;
    /**
     * Held only around the body of release, so two racing release calls run its steps one after
     * the other.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Read before the lock is taken, so a call after a completed release returns without locking.
     */
    private boolean released = false;

    /**
     * Each argument is passed to DRMUtilities.requireNonNull before any field is assigned.
     */
    public DelegatingMediaPlayer(DRMContentImpl drmContentImpl, PlayerType playerType, BasePlayer mediaPlayer) {
        DRMUtilities.requireNonNull("mediaPlayer", mediaPlayer);
        DRMUtilities.requireNonNull("drmContentImpl", drmContentImpl);
        DRMUtilities.requireNonNull("playerType", playerType);

        player = mediaPlayer;
        drmContent = drmContentImpl;
        this.playerType = playerType;
    }

    @Override
    public final int getDuration() {
        return player.getDuration();
    }

    @Override
    public final int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public final void pause()
        throws IllegalStateException
    {
        player.pause();
    }

    @Override
    public final void start()
        throws IllegalStateException
    {
        player.start();
    }

    @Override
    public final void stop()
        throws IllegalStateException
    {
        // Exceptions from stop and from the isPlaying call that follows are both caught here, so
        // callers never see them despite the declared IllegalStateException.
        try {
            player.stop();
            // the playing state is still queried after stopping; failures end up in the catch below
            player.isPlaying();
        } catch (Exception e) {
            // Logged at debug level only; stop then returns normally.
            DRMUtilities.logDebug2(TAG, "Error stopping player: " + e.getMessage());
        }
    }

    @Override
    public final void seekTo(int ms)
        throws IllegalStateException
    {
        // Only non-EXOPLAYER types pass the target to drmContent first; for example seekTo(30000)
        // on ANDROID_NATIVE calls setPlayerOption(30000), then the inner player's seekTo(30000).
        switch( playerType ) {
        case EXOPLAYER:
            break;

        default:
            drmContent.setPlayerOption(ms);
            break;
        }
        // Rendering is turned back on after the inner seek call returns; the seek-complete wrapper
        // turns it off through signalSeekOccurred.
        player.seekTo(ms);
        // re-enable modification of subtitle track usage during seek
        drmContent.setSubtitleRendering(true);
    }

    @Override
    public final void setOnPreparedListener(final OnPreparedListener listener) {
        // A non-null listener is wrapped or handed to the helper; null clears the registration on
        // the same path the type would use.
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                // The adapter swaps the inner player argument for this wrapper, so client code
                // only ever sees the delegating instance.
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer mp) {
                        listener.onPrepared(DelegatingMediaPlayer.this);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                // The helper gets this wrapper as well, so it can report it to the listener in
                // place of the inner player.
                LVMediaPlayerHelper.setOnPreparedListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnPreparedListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnPreparedListener(player, this, (OnPreparedListener)null);
                break;
            }
        }
    }

    @Override
    public final void setOnErrorListener(final OnErrorListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public final boolean onError(MediaPlayer mp, int what, int extra) {
                        // Content playback is stopped before the client's listener runs, and the
                        // client's boolean result is returned to the inner player unchanged.
                        drmContent.stopPlayback();
                        return listener.onError(DelegatingMediaPlayer.this, what, extra);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                // Unlike the other listener helpers, this one also receives drmContent, matching
                // the stopPlayback step done in the wrapper above.
                LVMediaPlayerHelper.setOnErrorListener(player, this, drmContent, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnErrorListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnErrorListener(player, this, drmContent, null);
                break;
            }
        }
    }

    @Override
    public final void setOnCompletionListener(final OnCompletionListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                // Completion callbacks only substitute the wrapper; no content state is touched
                // here.
                player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mp) {
                        listener.onCompletion(DelegatingMediaPlayer.this);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnCompletionListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnCompletionListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnCompletionListener(player, this, (OnCompletionListener)null);
                break;
            }
        }
    }

    @Override
    public final void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                // Width and height pass through unchanged.
                player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
                    @Override
                    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        listener.onVideoSizeChanged(DelegatingMediaPlayer.this, width, height);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnVideoSizeChangedListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnVideoSizeChangedListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnVideoSizeChangedListener(player, this, (OnVideoSizeChangedListener)null);
                break;
            }
        }
    }

    @Override
    public final void reset() {
        // The inner reset runs on its own thread while this thread calls drmContent.stopPlayback,
        // so the two steps can overlap; exceptions from reset are logged there and never reach the
        // caller.
        Thread t = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    player.reset();
                } catch (Exception e) {
                    DRMUtilities.logError(TAG, "Error while resetting player: " + e.getMessage(), e);
                }
            }
        });
        t.start();
        drmContent.stopPlayback();
        try {
            // Waits for the reset thread before returning; if this thread is interrupted while
            // waiting, the exception is caught and reset returns without waiting further.
            t.join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void release() {
        // A second call returns early once a previous release has completed; a call that starts
        // while another holds the lock still waits and then repeats the steps.
        if (released) {
            return;
        }
        lock.lock();
        try {
            // Order matters: content playback stops and listeners are told it resumed before the
            // inner player is released, and drmContent drops its media player only after that.
            drmContent.stopPlayback();
            drmContent.notifyListenersResumed();
            player.release();

            drmContent.releaseMediaPlayer();
            player = null;

            // Set only after every step succeeds; if one throws, finally still unlocks, released
            // stays false, and a later call runs the steps again.
            released = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public final int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public final boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public final boolean isPlaying() {
        // After release the inner player is null, so this returns false instead of forwarding.
        if (player == null) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            DRMUtilities.logError(TAG, "Called isPlaying() while player in illegal state", e);
            return false;
        }
    }

    @Override
    public final void prepare()
        throws IOException, IllegalStateException
    {
        player.prepare();
    }

    @Override
    public final void prepareAsync()
        throws IllegalStateException
    {
        player.prepareAsync();
    }

    @Override
    public final void setSurface(Surface surface) {
        // invoked reflectively on the delegated player
        try {
            DRMUtilities.logDebug(TAG, "Calling setSurface on the delegated player");
            // The method is looked up on the MediaPlayer interface by reflection and invoked on
            // the inner player; a failure in the lookup or inside the call is logged and rethrown
            // as DRMAgentException.
            MediaPlayer.class.getDeclaredMethod("setSurface", Surface.class).invoke(player, surface);
        } catch (Exception e) {
            DRMUtilities.logDebug2(TAG, "Error calling setSurfaceMethod on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setSurfaceMethod on the delegated player");
        }
    }

    @Override
    public final void setDisplay(SurfaceHolder painter) {
        try {
            // An IllegalStateException here is logged and not rethrown, so the display is simply
            // left unset.
            player.setDisplay(painter);
        } catch (IllegalStateException e) {
            DRMUtilities.logError(TAG, "Called setDisplay() while player in illegal state", e);
        }
    }

    @Override
    public final List<DRMContent.AudioTrack> getAudioTracks() {
        // Track lists and the current selections come from drmContent, not from the inner player.
        return drmContent.getAudioTracks();
    }

    @Override
    public final List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        return drmContent.getVideoQualityLevels();
    }

    @Override
    public final List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return drmContent.getSubtitleTracks();
    }

    @Override
    public final DRMContent.AudioTrack getAudioTrack() {
        return drmContent.getAudioTrack();
    }

    @Override
    public final void setAudioTrack(DRMContent.AudioTrack audioTrack) {
        // For NXP_LIFEVIBES with HTTP Live Streaming the helper first selects the track by its
        // mName; every type then records the choice in drmContent before telling the inner player.
        if (playerType == PlayerType.NXP_LIFEVIBES
                && drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
            LVMediaPlayerHelper.selectAudioTrack(player, audioTrack.mName);
        }
        drmContent.selectAudioTrack(audioTrack);
        player.setAudioTrack(audioTrack);
    }

    @Override
    public final void setAudioTrack(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel qualityLevel) {
        // For NXP_LIFEVIBES with HLS this first runs the one-argument overload, which also records
        // the track and sets it on the inner player, before the quality-aware call below.
        if (playerType == PlayerType.NXP_LIFEVIBES
                && drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
            setAudioTrack(audioTrack);
        }
        // Here the inner player is updated before drmContent records the track and quality, the
        // reverse of the one-argument overload.
        player.setAudioTrack(audioTrack, qualityLevel);
        drmContent.selectAudio(audioTrack, qualityLevel);
    }

    @Override
    public final DRMContent.SubtitleTrack getSubtitleTrack() {
        return drmContent.getSubtitleTrack();
    }

    @Override
    public final void setSubtitleTrack(DRMContent.SubtitleTrack subtitleTrack) {
        // if closecaptioncontroller does not handle this, that means this handling needs to be done
        // in the original player
        if (!drmContent.getSubtitleController().hasActiveTracks()) {
            player.setSubtitleTrack(subtitleTrack);
        }
        // drmContent records the track on both paths, whether or not the inner player was asked to
        // render it.
        drmContent.setSubtitleTrack(subtitleTrack);
    }

    @Override
    public final void setupClosedCaptionTrack(int index, boolean enable) {
        player.setupClosedCaptionTrack(index, enable);
    }

    @Override
    public final void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                // A final copy lets the anonymous class capture the listener, because the
                // parameter itself is not declared final.
                final OnBufferingUpdateListener listener2 = listener;
                player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                    @Override
                    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
                        listener2.onBufferingUpdate(DelegatingMediaPlayer.this, percent);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnBufferingUpdateListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnBufferingUpdateListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnBufferingUpdateListener(player, this, (OnBufferingUpdateListener)null);
                break;
            }
        }
    }

    @Override
    public final void enableCloseCaptions() {
        drmContent.enableCloseCaptions();
    }

    @Override
    public final void setOnInfoListener(final OnInfoListener listener) {
        switch( playerType ) {
        case ANDROID_NATIVE:
        case EXOPLAYER:
            // A null listener is passed straight through as null; otherwise it is wrapped so
            // callbacks see this wrapper and return the client's result.
            player.setOnInfoListener(listener == null ? null : new OnInfoListener() {
                @Override
                public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return listener.onInfo(DelegatingMediaPlayer.this, what, extra);
                }
            });
            break;
        case NXP_LIFEVIBES:
            // The helper receives the listener as given, including null, without a separate null
            // branch.
            LVMediaPlayerHelper.setOnInfoListener(player, this, listener);
            break;
        }
    }

    @Override
    public final Object retrieveMediaPlayer() {
        // Only ANDROID_NATIVE and NXP_LIFEVIBES expose their underlying player; EXOPLAYER or any
        // other type throws UnsupportedOperationException.
        switch( playerType ) {
        case ANDROID_NATIVE:
        case NXP_LIFEVIBES:
            return player.retrieveMediaPlayer();
        default:
            throw new UnsupportedOperationException("Not supported with player type: " + playerType);
        }
    }

    /**
     * Turns subtitle rendering off after a seek completes, pairing with seekTo, which turns it on;
     * package-private, so other classes in this package can call it too.
     */
    final void signalSeekOccurred() {
        drmContent.setSubtitleRendering(false);
    }

    @Override
    public final void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                    @Override
                    public final void onSeekComplete(MediaPlayer mp) {
                        // Rendering is switched off before the client's callback runs, so the
                        // client observes seek completion with that state already applied.
                        signalSeekOccurred();
                        listener.onSeekComplete(DelegatingMediaPlayer.this);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnSeekCompleteListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnSeekCompleteListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnSeekCompleteListener(player, this, (OnSeekCompleteListener)null);
                break;
            }
        }
    }

    @Override
    public final void setScreenOnWhilePlaying(boolean onOff) {
        player.setScreenOnWhilePlaying(onOff);
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public final void setVideoScalingMode(int mode) {
        try {
            // Integer.TYPE matches the int parameter on the interface; mode is boxed by invoke and
            // any failure becomes a DRMAgentException.
            MediaPlayer.class.getDeclaredMethod("setVideoScalingMode", Integer.TYPE).invoke(player, mode);
        } catch (Exception e) {
            DRMUtilities.logDebug2(TAG, "Error calling setVideoScalingMode on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setVideoScalingMode on the delegated player");
        }

    }

    @Override
    public final void setAuxEffectSendLevel(float level) {
        try {
            // Same reflective pattern as setVideoScalingMode, with Float.TYPE matching the float
            // parameter.
            MediaPlayer.class.getDeclaredMethod("setAuxEffectSendLevel", Float.TYPE).invoke(player, level);
        } catch (Exception e) {
            DRMUtilities.logDebug2(TAG, "Error calling setAuxEffectSendLevel on the delegated player: " + e.getMessage());
            throw new DRMAgentException("Error while calling setAuxEffectSendLevel on the delegated player");
        }
    }

    @Override
    public final void setAudioSessionId(int sessionId)
        throws IllegalArgumentException, IllegalStateException
    {
        player.setAudioSessionId(sessionId);
    }

    @Override
    public final int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public final void attachAuxEffect(int effectId) {
        player.attachAuxEffect(effectId);
    }

    @Override
    public final void setNextMediaPlayer(MediaPlayer next) {
        // The given player is forwarded as is; a DelegatingMediaPlayer passed here is not
        // unwrapped to its inner player.
        player.setNextMediaPlayer(next);
    }

    @Override
    public final void setOnTimedTextListener(final OnTimedTextListener listener) {
        if( listener != null ) {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                // Subtitle events are forwarded with this wrapper in place of the inner player.
                player.setOnTimedTextListener(new OnTimedTextListener() {
                    @Override
                    public final void onSubtitle(MediaPlayer mp, Subtitle event) {
                        listener.onSubtitle(DelegatingMediaPlayer.this, event);
                    }
                });
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnTimedTextListener(player, this, listener);
                break;
            }
        }
        else {
            switch( playerType ) {
            case ANDROID_NATIVE:
            case EXOPLAYER:
                player.setOnTimedTextListener(null);
                break;
            case NXP_LIFEVIBES:
                LVMediaPlayerHelper.setOnTimedTextListener(player, this, (OnTimedTextListener)null);
                break;
            }
        }
    }

    /**
     * Pushes a subtitle event into the inner player through deliverSubtitle; it dereferences the
     * inner player directly, so it has no branch for the null left by release.
     */
    public final void subtitleAvailable(Subtitle event) {
        player.deliverSubtitle(event);
    }
}
