package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;

/**
 * <p>
 * Shows a loaded bitmap in the thumbnail of a {@link VideoContainer}.
 * </p>
 *
 */
final class BitmapPostRunnable implements Runnable {
    /**
     * <p>
     * The owner of this callback.
     * </p>
     */
    final BitmapLoadedCallbackImpl callback;
    /**
     * <p>
     * The decoded bitmap.
     * </p>
     */
    final Bitmap bitmap;

    BitmapPostRunnable(BitmapLoadedCallbackImpl c, Bitmap d) {
        callback = c;
        bitmap = d;
    }

    @Override
    public final void run() {
        // Gives a black background behind any transparent or letterboxed part of the image.
        callback.container.thumbnail.setBackgroundResource(android.R.color.black);
        callback.container.thumbnail.setImageBitmap(bitmap);
    }
}
