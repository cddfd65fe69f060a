package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;

/**
 * <p>
 * Receives loaded bitmaps for a {@link VideoContainer}.
 * </p>
 *
 */
final class BitmapLoadedCallbackImpl implements ImageLoadCallback {
    /**
     * <p>
     * The owner of this callback.
     * </p>
     */
    final VideoContainer container;

    BitmapLoadedCallbackImpl(VideoContainer c) {
        container = c;
    }

    @Override
    public final void onBitmapLoaded(ImageRequestKey request, final Bitmap bitmap) {
        // A null bitmap is dropped and never posted. This callback runs on a loader thread, so the
        // view must be updated through post.
        if (bitmap != null) {
            // Route it back to the UI thread for the view update
            container.post(new BitmapPostRunnable(this, bitmap));
        }
    }
}
