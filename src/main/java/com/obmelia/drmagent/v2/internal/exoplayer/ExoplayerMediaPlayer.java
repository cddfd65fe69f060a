/*
 * Adapts an ExoplayerDelegate engine to the MediaPlayer API by tracking playback in a
 * PlayerStateMachine and turning engine callbacks into listener events. The constructor registers
 * error, playback and frame listeners on the engine. Their callbacks move the state machine and
 * post small notifier tasks to handler, and each task checks its listener again when it runs, so
 * clearing a listener after posting drops the event. Control methods set the target state before
 * driving the engine, so callbacks that follow see it. prepare and release wait by polling the
 * state machine and rely on those callbacks to move it to PREPARED, ERROR, END or STOPPED.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.android.exoplayer.MediaCodecTrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.exoplayer.PlayerStateMachine.PlayerState;
import com.obmelia.drmagent.v2.internal.player.BasePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerFactory;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public final class ExoplayerMediaPlayer extends BasePlayer {
    /**
     * These listener fields are package-private so that the notifier tasks can read them when they
     * run, not when they are posted. A null field means the matching event is neither posted nor
     * delivered.
     */
    OnVideoSizeChangedListener    videoSizeChangedListener;
    OnBufferingUpdateListener     bufferingUpdateListener;
    OnCompletionListener          completionListener;
    OnErrorListener               errorListener;
    OnInfoListener                infoListener;

    private OnPreparedListener      preparedListener;
    private OnSeekCompleteListener  seekCompleteListener;

    /**
     * Updated only by onVideoSizeChanged, so both stay 0 until the engine first reports a size.
     */
    private int                   videoWidth;
    private int                   videoHeight;

    /**
     * Shared between the caller's thread and the engine callbacks. prepare and release poll it and
     * wait for those callbacks to change it.
     */
    private PlayerStateMachine playbackState = new PlayerStateMachine();
    /**
     * Compared with each new format's bitrate in onFormatChanged. It starts at 0, so a first
     * format with a nonzero bitrate counts as a switch.
     */
    int               currentBitrate = 0;
    /**
     * Package-private so that the buffering notifiers can read the buffered percentage when they
     * run.
     */
    ExoplayerDelegate engine;

    public ExoplayerMediaPlayer(DRMContentImpl content, Looper loop, ExoplayerDelegate newEngine) {
        super(content, loop, PlayerType.EXOPLAYER);
        engine = newEngine;

        // Every callback here except onIoError only logs the exception. None of them changes the
        // state or notifies the error listener.
        engine.setErrorListener(new ExoplayerDelegate.ErrorListener() {
            @Override
            public final void onRendererError(Exception rendererException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + rendererException.getMessage(), rendererException);
            }

            @Override
            public final void onAudioInitError(AudioTrack.InitializationException initializationException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + initializationException.getMessage(), initializationException);
            }

            @Override
            public final void onAudioWriteError(AudioTrack.WriteException writeException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + writeException.getMessage(), writeException);
            }

            @Override
            public final void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "Error occurred: " + decoderInitializationException.getMessage(), decoderInitializationException);
            }

            @Override
            public final void onCryptoError(MediaCodec.CryptoException cryptoException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + cryptoException.getMessage(), cryptoException);
            }

            @Override
            public final void onDrmError(Exception drmException) {
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + drmException.getMessage(), drmException);
            }

            @Override
            public final void onIoError(IOException ioe) {
                // Only an InvalidResponseCodeException reaches the error listener, with code -1004
                // and the response code as extra; for example, a 404 response posts
                // ErrorNotifier(-1004, 404). Any other IOException is only logged.
                int extra = 0;
                int code = -1004;
                DRMUtilities.logError("ExoplayerMediaPlayer", "[INTERNAL ERROR] Error occurred: " + ioe.getMessage(), ioe);
                if (ioe instanceof HttpDataSource.InvalidResponseCodeException) {
                    extra = ((HttpDataSource.InvalidResponseCodeException) ioe).responseCode;
                    Throwable drmError = DRMUtilities.findDrmAgentException(ioe);
                    if (code != -1004) {
                        if (drmError != null) {
                            try {
                                DRMAgentNativeBridge.nativeErrorCallback(((DRMAgentException) drmError).getDRMError(), drmContent.getOriginalContentURI().toURL());
                            } catch (MalformedURLException e) {
                                // ignored
                            }
                        }
                        playbackState.transition(PlayerState.ERROR);
                    }
                    if(errorListener != null) {
                        handler.post(new ErrorNotifier(ExoplayerMediaPlayer.this, code, extra));
                    }
                }
            }
        });

        // Maps the engine's integer playback state onto the state machine and posts the listener
        // events that each transition implies.
        engine.addEventListener(new ExoplayerDelegate.PlaybackListener() {
            @Override
            public final void onStateChanged(boolean z, int i) {
                // The flag z is only logged, and i picks the branch. The log messages name 1 idle,
                // 2 preparing, 3 buffering, 4 ready and 5 completed.
                switch (i) {
                    case 3:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback entered buffering state: %b/%d", z, i);
                        PlayerStateMachine.PlayerState state = playbackState.getCurrentState();
                        // Buffering reports are ignored during RELEASING or END, so a late
                        // callback cannot pull the player out of the release sequence that
                        // release() is waiting on.
                        if((state != PlayerState.RELEASING) && (state != PlayerState.END)) {
                            // Only entering buffering from another state posts BUFFERING_START.
                            // For example, PLAYING followed by two buffering callbacks gives one
                            // BUFFERING_START and two buffering updates.
                            if (state != PlayerState.BUFFERING) {
                                playbackState.transition(PlayerState.BUFFERING);
                                if (infoListener != null) {
                                    handler.post(new BufferingStartNotifier(ExoplayerMediaPlayer.this));
                                }
                            }
                            if (bufferingUpdateListener != null) {
                                handler.post(new BufferingUpdateNotifier(ExoplayerMediaPlayer.this));
                            }
                        }
                        return;
                    case 5:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback entered completed state: %b/%d", z, i);
                        // Loops while the state is BUFFERING or SEEKING. Each pass calls a helper
                        // that transitions to LAST_PUSHED_STATE and posts the matching end event,
                        // so nested buffering and seek states are closed before COMPLETE is set.
                        boolean loop = true;
                        while (loop) {
                            switch (playbackState.getCurrentState()) {
                                case BUFFERING:
                                    postBufferingUpdate();
                                    continue;
                                case SEEKING:
                                    handleSeekState();
                                    continue;
                                default:
                                    loop = false;
                                    continue;
                            }
                        }
                        playbackState.transition(PlayerState.COMPLETE);
                        if(completionListener != null) {
                            handler.post(new CompletionNotifier(ExoplayerMediaPlayer.this));
                        }
                        return;
                    case 4:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback entered ready state: %b/%d", z, i);
                        // On ready, a release in progress is finished at END. A buffering state is
                        // left first, and the state it restores then decides the event: SEEKING
                        // posts seek complete, PREPARING posts prepared, and PLAYING whose
                        // previous state was SEEKING or PAUSED also posts seek complete.
                        state = playbackState.getCurrentState();
                        switch (state) {
                            case RELEASING:
                                playbackState.transition(PlayerState.END);
                                break;
                            case BUFFERING:
                                postBufferingUpdate();
                                state = playbackState.getCurrentState();
                                switch (state) {
                                    case SEEKING:
                                        handleSeekState();
                                        return;
                                    case PREPARING:
                                        postPrepared();
                                        break;
                                    case PLAYING:
                                        state = playbackState.getPreviousState();
                                        if ((state == PlayerState.SEEKING) || (state == PlayerState.PAUSED)) {
                                            postSeekComplete();
                                        }
                                        break;
                                }
                                break;
                            // Ready while still SEEKING means the seek landed without a buffering
                            // phase, so the seek state is popped directly.
                            case SEEKING:
                                handleSeekState();
                                break;
                            // Ready straight from PREPARING sets PREPARED, which ends the polling
                            // loop in prepare().
                            case PREPARING:
                                postPrepared();
                                break;
                        }
                        break;
                    case 1:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback entered idle state: %b/%d", z, i);
                        PlayerState state2 = playbackState.getCurrentState();
                        // Idle keeps ERROR and END so that a terminal state is not overwritten,
                        // and finishes a release at END. Any other state becomes IDLE.
                        switch (state2) {
                            case ERROR:
                            case END:
                                break;
                            case RELEASING:
                                playbackState.transition(PlayerState.END);
                                break;
                            default:
                                playbackState.transition(PlayerState.IDLE);
                                break;
                        }
                        return;
                    // Preparing is only logged. The state machine was already moved to PREPARING
                    // by prepare or prepareAsync.
                    case 2:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback entered preparing state: %b/%d", z, i);
                        return;
                    default:
                        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Media playback enterered unknown state: %b/%d", z, i);
                        return;
                }
            }

            @Override
            public final void onPlaybackError(Exception e) {
                // Always reports code 0 and extra 0. If a DRMAgentException is found for the
                // exception, its DRM error is also sent to the native bridge with the content's
                // original URL. A malformed URL skips only that native report.
                int extra = 0;
                int code = 0;
                DRMUtilities.logError("ExoplayerMediaPlayer", "Error: " + e.getMessage(), e);
                Throwable drmError = DRMUtilities.findDrmAgentException(e);
                if (code != -1004) {
                    if (drmError != null) {
                        try {
                            DRMAgentNativeBridge.nativeErrorCallback(((DRMAgentException) drmError).getDRMError(), drmContent.getOriginalContentURI().toURL());
                        } catch (MalformedURLException e2) {
                            // ignored
                        }
                    }
                    // Setting ERROR ends both the prepare() wait, which then throws IOException,
                    // and the release() wait.
                    playbackState.transition(PlayerState.ERROR);
                }
                if(errorListener != null) {
                    handler.post(new ErrorNotifier(ExoplayerMediaPlayer.this, code, extra));
                }
            }

            @Override
            public final void onVideoSizeChanged(int width, int height) {
                DRMUtilities.logDebug("ExoplayerMediaPlayer", "Video size change: " + width + "/" + height);

                // The size is stored before the event is posted, so getVideoWidth and
                // getVideoHeight already return the new size when the listener runs.
                videoWidth = width;
                videoHeight = height;

                if(videoSizeChangedListener != null) {
                    handler.post(new VideoSizeNotifier(ExoplayerMediaPlayer.this, width, height));
                }
            }
        });

        // Every frame event goes to the info listener through a notifier task: a format change as
        // a quality level change, dropped frames as track lagging, a bandwidth estimate as
        // MEDIA_INFO_BANDWIDTH, and a drawn frame as rendering start.
        engine.setFrameListener(new ExoplayerDelegate.FrameListener() {

            @Override
            public final void onFormatChanged(Format format, int id) {
                // An unchanged bitrate produces neither the content notification nor the info
                // event.
                if (currentBitrate != format.bitrate) {
                    drmContent.notifyBitrateSwitch(currentBitrate, format.bitrate);
                    if (infoListener != null) {
                        handler.post(new BitrateChangedNotifier(ExoplayerMediaPlayer.this, format));
                    }
                }
            }

            @Override
            public final void onFramesDropped(int i) {
                if (infoListener != null) {
                    handler.post(new BufferingPercentNotifier(ExoplayerMediaPlayer.this, i));
                }
            }

            @Override
            public final void onBandwidthEstimate(long expectedBitrate) {
                if (infoListener != null) {
                    handler.post(new PositionChangedNotifier(ExoplayerMediaPlayer.this, expectedBitrate));
                }
            }

            @Override
            public final void onFrameDrawn() {
                if (infoListener != null) {
                    handler.post(new RenderingStartNotifier(ExoplayerMediaPlayer.this));
                }
            }
        });

        // IDLE is set only after all three engine listeners are registered.
        playbackState.transition(PlayerState.IDLE);
    }

    /**
     * Leaves buffering by restoring the previously pushed state. Then it posts a buffering update
     * and MEDIA_INFO_BUFFERING_END with the current buffered percentage.
     */
    private void postBufferingUpdate() {
        playbackState.transition(PlayerState.LAST_PUSHED_STATE);
        // Checked when posting and again inside the task, because the listener can be cleared
        // between the post and the run.
        if(bufferingUpdateListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if(bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(ExoplayerMediaPlayer.this,
                                engine.getBufferedPercentage());
                    }
                }
            });
        }
        if(infoListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if(infoListener != null) {
                        infoListener.onInfo(ExoplayerMediaPlayer.this, MEDIA_INFO_BUFFERING_END,
                                engine.getBufferedPercentage());
                    }
                }
            });
        }
    }

    /**
     * Post the prepared event in the handler
     */
    private void postPrepared() {
        // PREPARED is set before any event is posted; this transition is what lets a blocked
        // prepare() return.
        playbackState.transition(PlayerState.PREPARED);
        if(preparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if(preparedListener != null) {
                        preparedListener.onPrepared(ExoplayerMediaPlayer.this);
                    }
                }
            });
        }
        if(infoListener != null) {
            // MEDIA_INFO_NOT_SEEKABLE is sent only for live content.
            if (drmContent.isLive()) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if(infoListener != null) {
                            infoListener.onInfo(ExoplayerMediaPlayer.this, MEDIA_INFO_NOT_SEEKABLE, 0);
                        }
                    }
                });
            }
        }
    }

    /** Post the seek completion event in the handler */
    private void postSeekComplete() {
        // Changes no state. Callers pop the seek state themselves before calling this.
        if(seekCompleteListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if(seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(ExoplayerMediaPlayer.this);
                    }
                }
            });
        }
    }

    /**
     * The engine's own playback state is only logged. The seek state is left by restoring the last
     * pushed state, and then seek complete is posted.
     */
    private void handleSeekState() {
        DRMUtilities.logDebug("ExoplayerMediaPlayer", "Playback state after seek is: " + engine.getPlaybackState());
        playbackState.transition(PlayerState.LAST_PUSHED_STATE);
        postSeekComplete();
    }
    // Methods from MediaPlayer

    @Override
    public final void attachAuxEffect(int effectId) {
        engine.setAudioTrackIndex(effectId);
    }

    @Override
    public final void setAudioTrack(DRMContent.AudioTrack track) {
        // The engine index is the track's position in the content's audio track list, so the
        // engine and that list must keep the same order.
        List<DRMContent.AudioTrack> availableTracks = drmContent.getAudioTracks();
        int index = MediaPlayerFactory.indexOfAudioTrack(availableTracks, track);
        engine.setSelectedTrack(1, index);
    }

    @Override
    public final void setAudioTrack(DRMContent.AudioTrack track, DRMContent.AudioQualityLevel level) {
        // The quality level is ignored, and only the track is selected.
        setAudioTrack(track);
    }

    @Override
    public final void setSubtitleTrack(DRMContent.SubtitleTrack track) {
        // Does nothing if the track is already the current one or if sideloaded subtitle tracks
        // exist.
        if (!SubtitleTrackHelper.isSame(track, drmContent.getSubtitleTrack()) && !drmContent.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {
            List<DRMContent.SubtitleTrack> availableTracks = drmContent.getSubtitleTracks();
            // Choosing NO_SUBTITLE_TRACK resets the selection at the index of the currently
            // selected subtitle track instead of selecting a new one.
            if (SubtitleTrackHelper.isSame(track, DRMContent.NO_SUBTITLE_TRACK)) {
                engine.resetTrackSelection(MediaPlayerFactory.indexOfSubtitleTrack(availableTracks, drmContent.getSubtitleTrack()));
                return;
            }
            engine.setSelectedTrack(2, MediaPlayerFactory.indexOfSubtitleTrack(availableTracks, track));
        }
    }

    @Override
    public final int getAudioSessionId() {
        return engine.getVideoTrackIndex();
    }

    @Override
    public final int getCurrentPosition() {
        // A null engine gives 0 here, while the other accessors call the engine without a check.
        return engine == null ? 0 : (int) engine.getCurrentPosition();
    }

    @Override
    public final int getDuration() {
        // The engine's long duration is narrowed to int milliseconds.
        return (int) engine.getDuration();
    }

    @Override
    public final int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public final int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public final boolean isLooping() {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public final boolean isPlaying() {
        // Returns true only when the engine's play-when-ready flag is set and the state is
        // BUFFERING, SEEKING or PLAYING. After pause() the flag is false, so this returns false
        // even while buffering.
        boolean z = true;
        if (!(engine == null || !engine.getPlayWhenReady())) {
            switch (playbackState.getCurrentState()) {
                case BUFFERING:
                case SEEKING:
                case PLAYING:
                    break;
                default:
                    z = false;
                    break;
            }
            if (z) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void pause() throws IllegalStateException {
        // PAUSED is recorded before playback stops; a later ready callback reads it as a previous
        // state when deciding on seek complete.
        playbackState.transition(PlayerState.PAUSED);
        engine.setPlayWhenReady(false);
    }

    @Override
    public final void prepare() throws IOException, IllegalStateException {
        // Blocks the caller, polling every 50 ms, until the ready callback sets PREPARED or an
        // error sets ERROR. There is no timeout. An interrupt or an error is reported as an
        // IOException.
        playbackState.transition(PlayerState.PREPARING);
        // Unlike prepareAsync, the session is opened on the calling thread before polling starts.
        engine.openSession();
        while ((playbackState.getCurrentState() != PlayerState.PREPARED)
                && (playbackState.getCurrentState() != PlayerState.ERROR)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException("Interrupted while waiting for preparation");
            }
        }
        if (playbackState.getCurrentState() == PlayerState.ERROR) {
            throw new IOException("Playback error while waiting for preparation");
        }
    }

    @Override
    public final void prepareAsync() throws IllegalStateException {
        // Returns at once. The ready callback later reports success through postPrepared, and a
        // failure arrives through onPlaybackError.
        playbackState.transition(PlayerState.PREPARING);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                engine.openSession();
            }
        }).start();
    }

    @Override
    public final void release() {
        // Used only as a done flag: setting it to 1 ends the wait loop. No sleep is taken.
        int nextSleepTimeSeconds = 0;
        // Captured before RELEASING is set, so the switch below sees the state the player was
        // actually in.
        PlayerState stateAtReleaseTime = playbackState.getCurrentState();
        playbackState.transition(PlayerState.RELEASING);
        try {
            // Active states stop the engine and wait for callbacks to move RELEASING to END. The
            // listed inactive states go to END directly. States not listed neither stop the engine
            // nor set END here.
            switch (stateAtReleaseTime) {
                case BUFFERING:
                case SEEKING:
                case PLAYING:
                    engine.stop();
                    break;
                case ERROR:
                case STOPPED:
                case COMPLETE:
                case PREPARED:
                case PREPARING:
                    playbackState.transition(PlayerState.END);
                    break;
            }
            engine.release();
            // Polls without sleeping for up to 2000 ms and ends early on ERROR, END or STOPPED. If
            // no callback arrives, it returns after about two seconds with the state still
            // RELEASING.
            if (stateAtReleaseTime != PlayerState.ERROR) {
                long now = System.currentTimeMillis();
                // Wait up to two seconds for the player to reach a final state
                while ((nextSleepTimeSeconds == 0) && (System.currentTimeMillis() - now < 2000)) {
                    switch (playbackState.getCurrentState()) {
                        case ERROR:
                            DRMUtilities.logError("ExoplayerMediaPlayer", "Suddenly entered error state, will bail");
                            nextSleepTimeSeconds = 1;
                            break;
                        case END:
                        case STOPPED:
                            nextSleepTimeSeconds = 1;
                            break;
                        default:
                            break;
                    }
                }
            }else {
                // A player that was already in ERROR skips the wait and goes straight to END.
                playbackState.transition(PlayerState.END);
            }
        } catch (Exception e) {
            // Every exception during release is logged and swallowed, so release() does not throw.
            DRMUtilities.logError("ExoplayerMediaPlayer", "Error while releasing player: " + e.getMessage(), e);
        }
    }

    @Override
    public final void reset() {
        // Nothing to do.
    }

    @Override
    public final void seekTo(int timeMs) throws IllegalStateException {
        // SEEKING is set before the target is clamped. For example, with a duration of 60000,
        // seekTo(-5) seeks to 0 and seekTo(90000) seeks to 60000.
        playbackState.transition(PlayerState.SEEKING);

        timeMs = Math.min(Math.max(0, timeMs), getDuration());
        engine.seekTo(timeMs);
    }

    @Override
    public final void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
        engine.setSelectedVideoTrack(sessionId);
    }

    @Override
    public final void setAuxEffectSendLevel(float level) {
        engine.setSecondaryVolume(level);
    }

    /**
     * Public but not part of MediaPlayer; it is the only place that sets INITIALIZED.
     */
    public final void markInitialized() {
        playbackState.transition(PlayerState.INITIALIZED);
    }

    @Override
    public final void setDisplay(SurfaceHolder sh) {
        // A null holder clears the engine surface instead of passing null.
        if (sh != null) {
            engine.setSurface(sh.getSurface());
        } else {
            engine.clearSurface();
        }
    }

    @Override
    public final void setLooping(boolean looping) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public final void setNextMediaPlayer(MediaPlayer next) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public final Object retrieveMediaPlayer() {
        // No underlying player object is exposed, so this always returns null.
        return null;
    }

    @Override
    public final void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public final void setOnTimedTextListener(OnTimedTextListener listener) {
        super.setOnTimedTextListener(listener);
        // The engine's subtitle listener is installed only here and hands each subtitle to
        // deliverSubtitle.
        engine.setSubtitleListener(new ExoplayerDelegate.SubtitleListener() {
            @Override
            public void onSubtitle(Subtitle subtitle) {
                deliverSubtitle(subtitle);
            }
        });
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    @Override
    public final void setScreenOnWhilePlaying(boolean screenOnWhilePlaying) {
        // Nothing to do.
    }

    @Override
    public final void setSurface(Surface surface) {
        if (surface != null) {
            engine.setSurface(surface);
        } else {
            engine.clearSurface();
        }
    }

    @Override
    public final void setVideoScalingMode(int mode) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        // The engine takes a single volume, so only equal left and right values are accepted.
        if (leftVolume != rightVolume) {
            throw new IllegalArgumentException("Different volumes left/rigth is not supported");
        }
        engine.setAudioVolume(leftVolume);
    }

    @Override
    public final void setWakeMode(Context context, int mode) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public final void start() throws IllegalStateException {
        // PLAYING is set first, so a buffering callback triggered by the play flag is pushed on
        // top of PLAYING.
        playbackState.transition(PlayerState.PLAYING);
        engine.setPlayWhenReady(true);
    }

    @Override
    public final void stop() throws IllegalStateException {
        // STOPPED is one of the states that end release()'s wait loop.
        playbackState.transition(PlayerState.STOPPED);
        engine.setPlayWhenReady(false);
    }

    @Override
    public final void setupClosedCaptionTrack(int trackIndex, boolean enabled) {
        // Enabling selects the track with the same engine call that setSubtitleTrack uses, and
        // disabling resets the selection at trackIndex.
        if (enabled) {
            engine.setSelectedTrack(2, trackIndex);
        } else {
            engine.resetTrackSelection(trackIndex);
        }
    }
}
