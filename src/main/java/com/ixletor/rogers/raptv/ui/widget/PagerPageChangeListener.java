package com.ixletor.rogers.raptv.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * Responsible for updating page indicators when the active page changes.
 */
final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * <p>
     * The hosting controller.
     * </p>
     */
    final LiveCategoryViewPager owner;

    PagerPageChangeListener(LiveCategoryViewPager o) {
        owner = o;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Assumes the pager already has an adapter; otherwise this throws a NullPointerException.
        owner.updateIndicators(position, owner.contentPager.getAdapter().getCount());
    }
}
