/*
 * Sets the loaded bitmap on the on-demand activity's logo view; OnDemandImageLoadCallback posts it
 * to the UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

final class OnDemandImageRunnable implements Runnable
{
    final OnDemandImageLoadCallback callback;
    final Bitmap bitmap;

    OnDemandImageRunnable(OnDemandImageLoadCallback callback, Bitmap bitmap)
    {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        callback.activity.logo.setImageBitmap(bitmap);
    }
}
