/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the video renderer; message 1 sets its surface.
 */
package com.obmelia.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.obmelia.android.exoplayer.drm.DrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
                                        Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        this(context, source, videoScalingMode, allowedJoiningTimeMs, null, false, eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
                                        DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                        Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        // The listener and scaling mode are dropped in this stub, whereas ExoPlayer keeps them and
        // reports dropped frames and size changes.
        super(source, drmSessionManager, eventHandler);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            // The surface is only stored in this stub, whereas ExoPlayer also hands it to its
            // codec.
            surface = (Surface) message;
        }
    }
}
