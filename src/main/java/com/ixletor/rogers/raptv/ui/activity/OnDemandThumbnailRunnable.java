/*
 * Puts the loaded bitmap into the on-demand activity's brand background image view;
 * OnDemandThumbnailLoadCallback posts it to the UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

final class OnDemandThumbnailRunnable implements Runnable
{
    final OnDemandThumbnailLoadCallback callback;
    final Bitmap bitmap;

    OnDemandThumbnailRunnable(OnDemandThumbnailLoadCallback callback, Bitmap bitmap)
    {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        callback.activity.brandBackground.setImageBitmap(bitmap);
    }
}
