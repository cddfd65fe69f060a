package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;

/**
 * 
 * <p>
 * Receives bitmap load callbacks.
 * </p>
 * 
 */
public interface ImageLoadCallback {
    /**
     * 
     * @param key
     *            The request key
     * @param newBitmap
     *            The new bitmap or {@code null} if not set
     */
    public void onBitmapLoaded(ImageRequestKey key, Bitmap newBitmap);
}
