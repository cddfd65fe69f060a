/*
 * Wraps an ExoPlayer instance, forwards controls to it and passes its events on to playback,
 * error, frame and subtitle listeners. openSession gives a fresh cancellable callback to the
 * SessionOpener. When the opener reports ready, onSessionReady fills empty renderer slots, applies
 * the surface and track selections and prepares the player; when it reports an error, listeners
 * are told and the state returns to idle. playerState (1 idle, 2 opening, 3 ready) gates surface
 * and track messages, which reach the player only once a session is ready. Renderer slot 0
 * receives the surface and slot 1 the volume messages.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.Surface;

import com.obmelia.android.exoplayer.DummyTrackRenderer;
import com.obmelia.android.exoplayer.ExoPlaybackException;
import com.obmelia.android.exoplayer.ExoPlayer;
import com.obmelia.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecTrackRenderer;
import com.obmelia.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.obmelia.android.exoplayer.MultiTrackSource;
import com.obmelia.android.exoplayer.TrackRenderer;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.chunk.ChunkSampleSource;
import com.obmelia.android.exoplayer.chunk.Format;
import com.obmelia.android.exoplayer.chunk.MultiTrackChunkSource;
import com.obmelia.android.exoplayer.drm.StreamingDrmSessionManager;
import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.TextRenderer;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.util.PlayerControl;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Focused class that provides the basic exoplayer interactions.
 */
public final class ExoplayerDelegate implements ExoPlayer.Listener,
        MediaCodecAudioTrackRenderer.EventListener, MediaCodecVideoTrackRenderer.EventListener,
        ChunkSampleSource.EventListener, StreamingDrmSessionManager.EventListener, TextRenderer,
        BandwidthMeter.EventListener {
    private final ExoPlayer delegate;
    private final PlayerControl playerControl;
    private final SessionOpener sessionOpener;
    private final Handler handler;
    /**
     * Copy-on-write, so a listener added during a notification loop does not disturb the
     * iteration.
     */
    private final CopyOnWriteArrayList<PlaybackListener> listeners;
    /**
     * Last playWhenReady value passed to listeners; notifyStateChanged compares against it to
     * suppress repeat notifications.
     */
    private boolean playWhenReady;
    private ErrorListener errorListener;
    private SubtitleListener subtitleListener;
    private FrameListener frameListener;
    private Surface surface;
    private TrackRenderer[] renderers;
    private MultiTrackSource[] sources;
    private TrackRenderer mainRenderer;
    /**
     * Chosen track index for each track type 0 to 2, where -1 disables that type; type 2 starts at
     * -1 and types 0 and 1 at 0.
     */
    private int[] selectedTracks;
    /**
     * Callback for the session currently being opened, null when none is pending; cancelling it
     * makes the opener's later result ignored.
     */
    private SourceCallbackHolder sourceCallback;
    // 1: idle, 2: session being opened, 3: session ready
    private int playerState;
    /**
     * Playback state last passed to listeners, starting at 1 to match the idle player.
     */
    private int lastReportedState;
    private DRMContentImpl drmContent;
    private int videoTrackIndex;
    private int audioTrackIndex;
    private ExoPlayerFactory.PlayerThread playbackThread;

    public ExoplayerDelegate(DRMContentImpl drmContent, Looper eventLooper, SessionOpener sessionOpener,
                             int bufferSegmentSize, int bufferSegmentCount, ExoPlayerFactory.PlayerThread thread) {
        this.drmContent = drmContent;
        this.sessionOpener = sessionOpener;
        this.playbackThread = thread;
        // The player is created for 3 renderers, matching the three slots that onSessionReady
        // fills.
        this.delegate =
                ExoPlayer.Factory.newInstance(3, bufferSegmentSize,
                        bufferSegmentCount);
        delegate.addListener(this);
        playerControl = new PlayerControl(delegate);
        handler = new Handler(eventLooper);
        listeners = new CopyOnWriteArrayList<PlaybackListener>();
        lastReportedState = 1;
        playerState = 1;
        selectedTracks = new int[3];
        selectedTracks[2] = -1;
    }

    public void setVideoTrackIndex(int videoTrackIndex) {
        this.videoTrackIndex = videoTrackIndex;
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs,
                                     long elapsedSinceLastFeedMs) {

    }

    public int getVideoTrackIndex() {
        return videoTrackIndex;
    }

    public void setSelectedVideoTrack(int index) {
        videoTrackIndex = index;
    }

    public void setAudioTrackIndex(int audioTrackIndex) {
        this.audioTrackIndex = audioTrackIndex;
    }

    public void setSecondaryVolume(float volume) {
        // Requires a completed session, because renderers is assigned only in onSessionReady.
        this.delegate.sendMessage(renderers[1], 4,
                volume);
    }

    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    public void addEventListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setSubtitleListener(SubtitleListener listener) {
        subtitleListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        sendSurfaceMessage(false);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        delegate.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(int positionMs) {
        delegate.seekTo(positionMs);
    }

    public void setAudioVolume(float volume) {
        this.delegate.sendMessage(renderers[1], 1,
                volume);
    }

    public void clearSurface() {
        surface = null;
        sendSurfaceMessage(true);
    }

    /**
     * Repeating the current index does nothing. A change to type 0 is applied through
     * sendSurfaceMessage, so the track is enabled only with a valid surface; other types go
     * straight to updateTrackSelection.
     */
    public void setSelectedTrack(int type, int index) {
        if (selectedTracks[type] != index) {
            selectedTracks[type] = index;
            if (type == 0) {
                sendSurfaceMessage(false);
            } else {
                updateTrackSelection(type, true);
            }
        }
    }

    public void resetTrackSelection(int index) {
        // Clears type 2 only when the given index is the selected one: with 3 selected,
        // resetTrackSelection(3) disables it and resetTrackSelection(1) does nothing.
        if (selectedTracks[2] == index) {
            selectedTracks[2] = -1;
            updateTrackSelection(2, true);
        }
    }

    public void openSession() {
        // A ready session is stopped, and any pending open is cancelled, so a late result from an
        // earlier opener cannot override the new one.
        if (playerState == 3) {
            delegate.stop();
        }

        if (sourceCallback != null) {
            sourceCallback.cancel();
        }

        // State 2 makes getPlaybackState report 2 while the opener runs.
        playerState = 2;
        notifyStateChanged();
        sourceCallback = new SourceCallbackHolder();
        // With BaseSessionStarter openers this returns at once, and the result arrives later from
        // another thread.
        sessionOpener.open(this, sourceCallback);
    }

    public void stop() {
        delegate.stop();
    }

    public void release() {
        if (sourceCallback != null) {
            sourceCallback.cancel();
            sourceCallback = null;
        }
        playerState = 1;
        surface = null;
        delegate.release();
        // quitSafely, available from API 18, lets messages already due on the playback thread
        // finish; older versions fall back to quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            playbackThread.quitSafely();
        } else {
            playbackThread.quit();
        }
        playbackThread = null;
    }

    public int getPlaybackState() {
        // While a session opens, 2 is reported whatever the player says. Once the session is
        // ready, an idle player (1) is also shown as 2, so listeners see the gap before prepare
        // takes effect as state 2.
        int exoPlaybackState = (playerState == 2) ? 2
                : delegate.getPlaybackState();
        if (playerState == 3 && exoPlaybackState == 1) {
            exoPlaybackState = 2;
        }
        return exoPlaybackState;
    }

    public long getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    public long getDuration() {
        return delegate.getDuration();
    }

    public int getBufferedPercentage() {
        return delegate.getBufferedPercentage();
    }

    public boolean getPlayWhenReady() {
        return delegate.getPlayWhenReady();
    }

    public Handler getHandler() {
        return handler;
    }

    void onSessionReady(MultiTrackSource[] sources, TrackRenderer[] renderers) {
        this.sourceCallback = null;
        // Without sources, an empty three-slot array is used, so updateTrackSelection passes track
        // indices to the player directly.
        if (sources == null) {
            sources = new MultiTrackChunkSource[3];
        }

        for (int i = 0; i < 3; i++) {
            // Empty slots get a DummyTrackRenderer so that all three renderers given to prepare
            // are non-null; the caller's array, which must have at least 3 entries, is changed in
            // place.
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        this.renderers = renderers;
        this.mainRenderer = renderers[0];
        this.sources = sources;
        // The state must be 3 before the surface and track calls below, which do nothing in any
        // other state; prepare comes last, after the selections are set.
        playerState = 3;
        notifyStateChanged();
        sendSurfaceMessage(false);
        // Type 0 is not updated here because sendSurfaceMessage has already done it.
        updateTrackSelection(1, true);
        updateTrackSelection(2, true);
        delegate.prepare(renderers);
    }

    void onSessionError(Exception exception) {
        sourceCallback = null;
        // A session failure goes to the error listener as a renderer error and to every playback
        // listener before the state returns to idle.
        if (errorListener != null) {
            errorListener.onRendererError(exception);
        }
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackError(exception);
        }
        playerState = 1;
        notifyStateChanged();
    }

    // ExoPlayer.Listener implementation
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        notifyStateChanged();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // this is not relevant
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Player errors reset the state to idle but, unlike session errors, do not call
        // notifyStateChanged here.
        playerState = 1;
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackError(exception);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        for (PlaybackListener listener : listeners) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (frameListener != null) {
            frameListener.onFramesDropped(count);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (frameListener != null) {
            frameListener.onBandwidthEstimate(bitrateEstimate);
        }
    }

    // StreamingDrmSessionManager.EventListener implementation

    @Override
    public void onDrmKeysLoaded() {
        // this is not relevant
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (errorListener != null) {
            errorListener.onDrmError(e);
        }
    }

    // MediaCodecAudioTrackRenderer.EventListener implementation

    @Override
    public void onDecoderInitialized(String decoderName, long initializedTimestampMs,
                                     long initializationDurationMs) {
        // this is not relevant
    }

    @Override
    public void onDecoderInitializationError(
            MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (errorListener != null) {
            errorListener.onDecoderError(e);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (errorListener != null) {
            errorListener.onAudioInitError(e);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (errorListener != null) {
            errorListener.onAudioWriteError(e);
        }
    }

    // MediaCodecVideoTrackRenderer.EventListener implementation

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }

    // TextRenderer implementation

    @Override
    public void onCues(List<Cue> cues) {
        // Each cue is delivered once: its text, or NO_SUBTITLE for a cue without text.
        for (Cue c : cues) {
            // Cues are dropped when no subtitle listener is set.
            if (subtitleListener != null) {
                Interval texti = Interval.NO_INTERVAL;
                Subtitle subi = Subtitle.NO_SUBTITLE;
                // SpannableStringBuilder text keeps its styling; any other text is flattened with
                // toString, and every subtitle gets NO_INTERVAL.
                if (c.text != null && c.text instanceof SpannableStringBuilder) {
                    subi = new Subtitle(texti, (SpannableStringBuilder) c.text);
                } else if (c.text != null) {
                    subi = new Subtitle(texti, c.text.toString());
                }

                subtitleListener.onSubtitle(subi);
            }
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        if (frameListener != null) {
            frameListener.onFrameDrawn();
        }
    }

    // ChunkSampleSource.EventListener implementation

    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (errorListener != null) {
            errorListener.onIoError(e);
        }
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                              long mediaStartTimeMs, long mediaEndTimeMs) {
        if (frameListener != null) {
            String formatId = format != null ? format.id : null;
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger,
                                Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        DRMUtilities.logDebug("ExoplayerDelegate", "Downstream format changed: %d (%s)", sourceId, format.id);
        if (frameListener != null) {
            // Only format changes from source 0 reach the frame listener.
            if (sourceId == 0) {
                frameListener.onFormatChanged(format, trigger);
            } else if (sourceId == 1) {
            }
        }
    }

    private void notifyStateChanged() {
        // Compares current values with those last reported. For example, moving from opening to
        // ready while the player is still idle yields 2 both times, so no notification is sent.
        boolean exoPlayerPlayWhenReady = delegate.getPlayWhenReady();
        int exoPlayerPlaybackState = getPlaybackState();
        DRMUtilities.logDebug("ExoplayerDelegate", "States: lastReported: %d playbackState: %d", lastReportedState,
                exoPlayerPlaybackState);
        if (playWhenReady != exoPlayerPlayWhenReady || lastReportedState != exoPlayerPlaybackState) {
            // Notify only when playWhenReady or the playback state changes
            for (PlaybackListener listener : listeners) {
                listener.onStateChanged(exoPlayerPlayWhenReady,
                        exoPlayerPlaybackState);
            }
            playWhenReady = exoPlayerPlayWhenReady;
            lastReportedState = exoPlayerPlaybackState;
        }
    }

    private void sendSurfaceMessage(boolean blockingCall) {
        if (playerState == 3) {
            // clearSurface uses the blocking send, so the renderer has taken the null surface
            // before the call returns.
            if (blockingCall) {
                delegate.blockingSendMessage(mainRenderer, 1, surface);
            } else {
                delegate.sendMessage(mainRenderer, 1, surface);
            }
            // Track type 0 is enabled only while a valid surface exists; without one it is
            // disabled through the pass-through flag.
            updateTrackSelection(0, surface != null && surface.isValid());
        }
    }

    private void updateTrackSelection(int type, boolean usePassThrough) {
        if (playerState == 3) {
            int rendererIndex = selectedTracks[type];
            // With usePassThrough false the type is disabled (-1) whichever index is chosen.
            if (rendererIndex == -1) {
                delegate.setSelectedTrack(type, -1);
            } else if (sources[type] == null) {
                delegate.setSelectedTrack(type, usePassThrough ? rendererIndex : -1);
            } else {
                // With a multi-track source, playback is paused, the type is disabled, message 1
                // tells the source which track to use, and the type is re-enabled at index 0
                // before the previous playWhenReady is restored. For example, selecting track 2
                // for type 1 sends 2 to the source and selects 0 on the player.
                boolean playWhenReady = delegate.getPlayWhenReady();
                delegate.setPlayWhenReady(false);
                delegate.setSelectedTrack(type, -1);
                delegate.sendMessage(sources[type], 1,
                        rendererIndex);
                delegate.setSelectedTrack(type, usePassThrough ? 0 : -1);
                delegate.setPlayWhenReady(playWhenReady);
            }
        }
    }

    // Indirection to encapsulate the cancel state and ignore callbacks once cancelled.
    private final class SourceCallbackHolder implements SessionCallback {
        /**
         * openSession and release cancel the current holder, so a slow opener's result cannot
         * change the state of a newer session or of a released player.
         */
        private boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSessionReady(MultiTrackSource[] sources, TrackRenderer[] renderers) {
            if (!cancelled) {
                ExoplayerDelegate.this.onSessionReady(sources, renderers);
            }
        }

        @Override
        public void onSessionError(Exception exception) {
            if (!cancelled) {
                ExoplayerDelegate.this.onSessionError(exception);
            }
        }
    }

    public interface SessionOpener {
        void open(ExoplayerDelegate delegate, SessionCallback callback);
    }

    public interface SessionCallback {
        void onSessionReady(MultiTrackSource[] sources, TrackRenderer[] renderers);

        void onSessionError(Exception exception);
    }

    public interface PlaybackListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackError(Exception exception);

        void onVideoSizeChanged(int width, int height);
    }

    public interface ErrorListener {
        void onRendererError(Exception exception);

        void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException exception);

        void onAudioInitError(AudioTrack.InitializationException error);

        void onAudioWriteError(AudioTrack.WriteException error);

        void onIoError(IOException error);

        void onCryptoError(MediaCodec.CryptoException error);

        void onDrmError(Exception error);
    }

    public interface FrameListener {
        void onFrameDrawn();

        void onFramesDropped(int count);

        void onBandwidthEstimate(long bandwidth);

        void onFormatChanged(Format format, int trigger);
    }

    public interface SubtitleListener {
        void onSubtitle(Subtitle subtitle);
    }
}
