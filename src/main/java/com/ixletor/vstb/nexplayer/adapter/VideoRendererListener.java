/*
 * Forwards renderer callbacks to the adapter. A video size change only stores the new size, while
 * a view size change, unless the render mode is 32, stores the renderer's bounds and recomputes
 * the output rectangle.
 */
package com.ixletor.vstb.nexplayer.adapter;

import android.graphics.Point;

import com.lanlaza.nexplayerengine.NexVideoRenderer;

/**
 * A {@link NexVideoRenderer.IListener} implementation that directs some IListener callbacks to the specified
 * {@link NexPlayerAdapter} instance.
 *
 */
class VideoRendererListener implements NexVideoRenderer.IListener {

    final NexPlayerAdapter adapter;

    VideoRendererListener(NexPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFirstVideoRenderCreate() {
    }

    @Override
    public void onVideoSizeChanged() {
        Point videoSize = new Point();
        // The size is stored without a recompute, so it takes effect on the next view or surface
        // size change.
        adapter.mVideoRenderer.getVideoSize(videoSize);
        adapter.setVideoSize(videoSize.x, videoSize.y);
    }

    @Override
    public void onSizeChanged() {
        // Render mode 32 ignores view size changes, leaving the bounds and output rectangle
        // unchanged.
        if (adapter.mNexStatus == 32) {
            return;
        }
        adapter.mVideoRenderer.requestLayout();
        adapter.setViewBounds(0, 0, adapter.mVideoRenderer.getWidth(), adapter.mVideoRenderer.getHeight());
        adapter.updateOutputRect();
    }

    @Override
    public void onDisplayedRectChanged() {
    }

}
