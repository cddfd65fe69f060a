/*
 * Takes a loaded image and, if it is not null, hands it to an OnDemandImageRunnable on the UI
 * thread, which shows it in the activity's logo view. The request key is not used.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

final class OnDemandImageLoadCallback implements ImageLoadCallback
{
    final OnDemandContentDetailsActivity activity;

    OnDemandImageLoadCallback(OnDemandContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            activity.runOnUiThread(new OnDemandImageRunnable(this, bitmap));
        }
    }
}
