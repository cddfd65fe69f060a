/*
 * Vertical layout that pairs a horizontally paged view of live-category content with a row of page
 * indicator dots beneath it. setContentList installs a LiveCategoryPagerAdapter and draws one dot
 * per page with the first one selected. A PagerPageChangeListener bound to this view is attached
 * to the pager and can redraw the dots through updateIndicators. All three constructors share
 * init, so instances built from XML and from code are set up alike.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.adapter.LiveCategoryPagerAdapter;

public class LiveCategoryViewPager extends LinearLayout {
	private LinearLayout indicatorContainer;
	AspectRatioViewPager contentPager;

	public LiveCategoryViewPager(Context context) {
		super(context);
		init();
	}

	public LiveCategoryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveCategoryViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);

		int pageSpace = getResources().getDimensionPixelSize(R.dimen.live_category_view_pager_edge_space);

		contentPager = new AspectRatioViewPager(getContext());
		contentPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// A negative margin makes neighbouring pages overlap the current one; with an edge space
		// of 20 px the margin is -30 px.
		contentPager.setPageMargin(- (int) (1.5 * pageSpace));
		// Up to three pages on each side of the current page stay alive, so short swipes do not
		// rebuild them.
		contentPager.setOffscreenPageLimit(3);
		contentPager.setOnPageChangeListener(new PagerPageChangeListener(this));

		int indicatorHeight = getResources().getDimensionPixelSize(
				R.dimen.live_category_view_pager_navigation_indicator_height);

		indicatorContainer = new LinearLayout(getContext());
		indicatorContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, indicatorHeight));
		indicatorContainer.setGravity(Gravity.CENTER);
		indicatorContainer.setOrientation(HORIZONTAL);

		addView(contentPager);
		addView(indicatorContainer);
	}

	public void setContentList(RTContentList contentList) {

		contentPager.setAdapter(new LiveCategoryPagerAdapter(contentList));
		updateIndicators(0, contentPager.getAdapter().getCount());
	}

	final void updateIndicators(int selectedIndex, int pageCount) {
		// Every dot is rebuilt from scratch. An index outside 0..pageCount-1 leaves all dots
		// unselected, and a count of 0 leaves the row empty.
		indicatorContainer.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			ImageView indicator = new ImageView(getContext());
			indicator.setImageResource(i == selectedIndex ? R.drawable.indicator_selected
					: R.drawable.indicator_normal);
			indicator.setScaleType(ScaleType.CENTER);
			indicator.setPadding(2, 2, 2, 2);
			indicatorContainer.addView(indicator);
		}
	}
}
