/*
 * Runs on the UI thread and puts the loaded bitmap into the live activity's image view, which it
 * reaches through the callback that posted it.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

final class LiveImageRunnable implements Runnable
{
    final LiveImageLoadCallback callback;
    final Bitmap bitmap;

    LiveImageRunnable(LiveImageLoadCallback callback, Bitmap bitmap)
    {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        callback.activity.imageView.setImageBitmap(bitmap);
    }
}
