/*
 * Supplies a ViewPager with one LiveCategoryViewPagerItem per entry of an RTContentList, padding
 * each page and wiring a LiveCategoryClickListener to it. Each page's key object is the view
 * itself, so isViewFromObject compares identity and destroyItem removes that view.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.LiveCategoryViewPagerItem;

/**
 * ViewPager Adapter for live category items.
 */
public final class LiveCategoryPagerAdapter extends PagerAdapter {

    private RTContentList contentList;

    public LiveCategoryPagerAdapter(RTContentList contentList) {
        this.contentList = contentList;
    }

    @Override
    public final int getCount() {
        // Read from the list on each call, so the page count follows the list's current size.
        return contentList.getContentList().size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // True only for the item view that instantiateItem returned as its key.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        final BaseContent content = (BaseContent) contentList.getContentList().get(position);
        int horizontalSpace = context.getResources().getDimensionPixelSize(R.dimen.live_category_view_pager_edge_space);
        // 16:9 aspect ratio
        int verticalSpace = (int) (horizontalSpace / 1.7777778F);

        LiveCategoryViewPagerItem item = new LiveCategoryViewPagerItem(context);
        item.setPadding(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);
        item.setContent(content);
        item.setOnClickListener(new LiveCategoryClickListener(this, content, context));
        // The page must be in the container before it is returned, since the returned object is
        // the view itself.
        container.addView(item);

        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView.
        container.removeView(((View) object));
    }


}
