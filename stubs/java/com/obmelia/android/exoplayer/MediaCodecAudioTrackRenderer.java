/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the audio renderer.
 */
package com.obmelia.android.exoplayer;

import android.os.Handler;

import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.audio.AudioTrack;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    }

    private int audioSessionId;
    private int auxEffectId;
    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener, AudioCapabilities audioCapabilities) {
        // The listener and audio capabilities are dropped in this stub, whereas ExoPlayer keeps
        // both and reports audio track errors to the listener.
        super(source, drmSessionManager, eventHandler);
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
        onAudioSessionId(audioSessionId);
    }

    public void setAuxEffectId(int auxEffectId) {
        this.auxEffectId = auxEffectId;
    }

    /** Called with the id of the audio session that plays the audio. */
    protected void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            // The volume is only stored in this stub, whereas ExoPlayer sets it on the audio
            // track.
            volume = (Float) message;
        }
    }
}
