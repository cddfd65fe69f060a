/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * a renderer decoding its samples with a MediaCodec.
 */
package com.obmelia.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.obmelia.android.exoplayer.drm.DrmSessionManager;

import java.nio.ByteBuffer;

public abstract class MediaCodecTrackRenderer extends SampleSourceTrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    /** Feeds the input buffers of the codec in place of the renderer. */
    public interface MediaCodecFacade {
        void mediaCodecCreated(MediaCodec codec);

        ByteBuffer[] getInputBuffers();

        void queueSecureInputBuffer(int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags);

        void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    protected final DrmSessionManager drmSessionManager;
    protected final Handler eventHandler;
    private MediaCodecFacade mediaCodecFacade;

    protected MediaCodecTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager, Handler eventHandler) {
        super(source);
        this.drmSessionManager = drmSessionManager;
        this.eventHandler = eventHandler;
    }

    public void setMediaCodecFacade(MediaCodecFacade facade) {
        this.mediaCodecFacade = facade;
    }
}
