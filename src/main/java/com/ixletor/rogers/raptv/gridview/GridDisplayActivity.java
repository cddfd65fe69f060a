/*
 * Gives grid screens shared helpers: a lazily found list view, one progress overlay and one item
 * click listener created with the activity, and aliases for the page event and the thumbnail
 * height. Several getters are two names for the same object.
 */
package com.ixletor.rogers.raptv.gridview;

import android.view.View;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.CommonActivity;
import com.ixletor.rogers.raptv.ui.widget.ProgressOverlay;
import com.ixletor.rogers.raptv.ui.widget.browseview.ContentClickListener;

/**
 * Base of the screens that show content pages in a grid list: a ListView, or an HListView on
 * horizontal layouts, with the id android.R.id.list. A click on a grid item opens its screen.
 */
public abstract class GridDisplayActivity extends CommonActivity {

	/**
	 * The grid list of the current layout; set to null after setContentView so that it is looked
	 * up again.
	 */
	protected View gridContent;

	private final ProgressOverlay progressOverlay = new ProgressOverlay(this);

	private final ContentClickListener contentClickListener = new GridItemClickListener(this);

	/**
	 * Typed as View because the list can be a ListView or an HListView, so callers cast it.
	 */
	public final View getListView() {
		// A null result is not kept as found: a call before setContentView returns null, and the
		// next call looks again.
		if (gridContent == null) {
			gridContent = findViewById(android.R.id.list);
		}
		return gridContent;
	}

	public final View getContentListView() {
		return getListView();
	}

	public final ProgressOverlay getProgressOverlay() {
		return progressOverlay;
	}

	public final ProgressOverlay getLoadingIndicator() {
		return progressOverlay;
	}

	public final ContentClickListener getContentClickListener() {
		return contentClickListener;
	}

	public final PageViewEvent getPageEvent() {
		return getPageViewEvent();
	}

	/**
	 * Thumbnails in the title are as high as the action bar.
	 */
	public final int getThumbnailHeight() {
		return getActionBarHeight();
	}
}
