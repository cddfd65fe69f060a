/*
 * Applies a loaded thumbnail bitmap to a BrowsePageView by scanning its cell views for an image
 * view tagged with the request's cache key, then fading the image in. Because run touches views,
 * it must execute on the UI thread.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

final class ThumbnailApplier implements Runnable {
    final ImageRequestKey item;
    final Bitmap bitmap;
    final BrowsePageView pageView;


    ThumbnailApplier(BrowsePageView pageView, ImageRequestKey item, Bitmap bitmap) {
        this.pageView = pageView;
        this.item = item;
        this.bitmap = bitmap;
    }


    @Override
    public final void run() {
        // Apply the bitmap to every cell whose image view is tagged with this item's cache key
        for ( int i = 0; i < this.pageView.contents.size(); ++i ) {
            final ImageView target = (ImageView) this.pageView.cellViews.get(i).get(R.id.content_image_view);
            final Object targetTag = ( target != null ) ? target.getTag() : null;

            // Comparing tags skips cells that have since been rebound to another item, so a late
            // bitmap is not drawn in the wrong cell. Cells with no image view or no tag are
            // skipped as well.
            if ( ( targetTag != null ) && targetTag.equals(this.item.getCacheKey()) ) {
                Drawable[] layers = new Drawable[] {
                    new ColorDrawable(0x00000000),              // Transparent start layer so the thumbnail fades in
                    new BitmapDrawable(this.pageView.getResources(), this.bitmap)
                };
                // TransitionDrawable fades layer 0 into layer 1, so the thumbnail grows in from
                // transparent instead of appearing at once.
                TransitionDrawable drawable = new TransitionDrawable(layers);

                target.setImageDrawable(drawable);
                drawable.startTransition(150 /* 0.15s */);
                target.setVisibility(View.VISIBLE);
            }
        }
    }
}
