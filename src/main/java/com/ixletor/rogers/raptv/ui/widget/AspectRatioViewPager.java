/*
 * Forces a ViewPager into a 16:9 box whose width comes from the parent's width spec; the height
 * spec passed in is ignored.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * View pager that keeps a 16:9 aspect ratio.
 */
final class AspectRatioViewPager extends ViewPager {

    public AspectRatioViewPager(final Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        //16:9 of the width measure spec specified.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Dividing by 16/9 and rounding gives, for example, height 720 for width 1280, and 563 for
        // width 1000 (562.5 rounded up).
        final int height = Math.round(width / 1.7777777777777777777777777777778f);
        final int aspectRatioWidthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int aspectRatioHeightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(aspectRatioWidthMeasureSpec, aspectRatioHeightMeasureSpec);
    }
}
