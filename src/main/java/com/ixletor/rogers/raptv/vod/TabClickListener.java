/*
 * On a tab click, every sibling in the clicked view's parent is deselected except the clicked one,
 * search is reset, and the page named by the tab's tag is selected.
 */
package com.ixletor.rogers.raptv.vod;

import android.view.View;
import android.view.ViewGroup;

import com.ixletor.rogers.raptv.content.ContentPageType;

/**
 * Switches the activity's content page when a tablet tab is clicked and marks only that tab
 * selected; the tab's tag must be a ContentPageType or the cast fails.
 */
final class TabClickListener implements View.OnClickListener {
    final MainActivity activity;

    TabClickListener(MainActivity activity) {this.activity = activity;}

    public final void onClick(View v) {
        ViewGroup tabs = (ViewGroup) v.getParent();
        // Each child is compared with v by identity, so exactly one tab ends up selected, even
        // when the current tab is clicked again.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == v);
        }
        // The options menu is told of the page change before the new page is selected.
        this.activity.optionsMenuManager.resetSearch();
        this.activity.selectPage((ContentPageType) v.getTag());
    }
}
