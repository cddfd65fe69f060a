/*
 * Listens to the engine's video renderer and acts only on the create callback, passing the
 * rendered width and height to the adapter; prepare, render, capture and delete are ignored.
 */
package com.ixletor.vstb.nexplayer.adapter;

import com.lanlaza.nexplayerengine.NexPlayer;

/**
 * A {@link NexPlayer.IVideoRendererListener} implementation that hands the size of the video the
 * engine renders to the specified {@link NexPlayerAdapter} instance.
 *
 */
class PostRendererListener implements NexPlayer.IVideoRendererListener {

    final NexPlayerAdapter adapter;

    /**
     * The second argument is not kept.
     */
    PostRendererListener(NexPlayerAdapter adapter, Object unused) {
        this.adapter = adapter;
    }

    @Override
    public void onVideoRenderPrepared(NexPlayer player) {
    }

    @Override
    public void onVideoRenderCreate(NexPlayer player, int width, int height, Object rgbBuffer) {
        // Receives the engine's size, for example 1280 and 720, each time the renderer is created.
        adapter.setVideoSize(width, height);
    }

    @Override
    public void onVideoRenderDelete(NexPlayer player) {
    }

    @Override
    public void onVideoRenderRender(NexPlayer player) {
    }

    @Override
    public void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelByteSize, Object bitmap) {
    }

}
