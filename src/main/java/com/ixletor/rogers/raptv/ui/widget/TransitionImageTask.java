package com.ixletor.rogers.raptv.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

/**
 * Runnable object that sets the ImageView to the fetched Bitmap.  It
 * checks whether a matching cache key is set in the ImageView, indicating
 * that the data is relevant for that ListItem.
 */
final class TransitionImageTask implements Runnable {

    final LiveCategoryViewPagerItem item;
    final ImageRequestKey key;
    final Bitmap bitmap;

    TransitionImageTask(LiveCategoryViewPagerItem item, ImageRequestKey key, Bitmap bitmap) {
        this.item = item;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The view may have been recycled for another item since the request started, so the tag
        // is read fresh here rather than trusted.
        final Object tag = item.imageView != null
                ? item.imageView.getTag()
                : null;

        // Only a view still tagged with this request's cache key gets the bitmap; a stale result
        // is dropped silently.
        if (tag != null && tag.equals(key.getCacheKey())) {

            // Fading in from transparent avoids a hard pop when the bitmap lands.
            final TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(item.getResources(), bitmap) });

            item.imageView.setImageDrawable(drawable);
            // The fade lasts 150 milliseconds.
            drawable.startTransition(150);
            item.imageView.setVisibility(View.VISIBLE);
        }
    }
}
