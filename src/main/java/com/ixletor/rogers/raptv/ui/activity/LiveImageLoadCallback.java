/*
 * Receives a loaded bitmap and, when it is not null, posts a LiveImageRunnable to the UI thread to
 * show it. A null result changes nothing, and the request key is not used.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;

import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

final class LiveImageLoadCallback implements ImageLoadCallback
{
    final LiveContentDetailsActivity activity;

    LiveImageLoadCallback(LiveContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            activity.runOnUiThread(new LiveImageRunnable(this, bitmap));
        }
    }
}
