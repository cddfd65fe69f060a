package com.ixletor.vstb.nexplayer.adapter;

/**
 * A Runnable implementation that sets the viewport to the specified value and then updates the output
 * rectangle.
 *
 */
class SurfaceSizeTask implements Runnable {

    final NexPlayerAdapter adapter;

    final int width, height;

    SurfaceSizeTask(NexPlayerAdapter adapter, int width, int height) {
        this.adapter = adapter;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        adapter.setViewBounds(0, 0, width, height);
        adapter.updateOutputRect();
    }

}
