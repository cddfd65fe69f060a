/*
 * Receives a loaded thumbnail and, for a non-null bitmap, posts an OnDemandThumbnailRunnable to
 * the UI thread so that it lands in the brand background view. Null bitmaps are dropped.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

final class OnDemandThumbnailLoadCallback implements ImageLoadCallback
{
    final OnDemandContentDetailsActivity activity;

    OnDemandThumbnailLoadCallback(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            activity.runOnUiThread(new OnDemandThumbnailRunnable(this, bitmap));
        }
    }
}
