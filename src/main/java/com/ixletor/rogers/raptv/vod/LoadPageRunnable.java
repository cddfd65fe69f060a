/*
 * Runs the steps that follow loading a page's items, in order: fill the genre spinner for the page
 * type, set the genre filter's visibility, then refresh the grid adapter.
 */
package com.ixletor.rogers.raptv.vod;

import com.ixletor.rogers.raptv.content.ContentPageType;

import java.util.List;

final class LoadPageRunnable implements Runnable {
    final MainActivity activity;
    final ContentPageType pageType;
    final List items;

    LoadPageRunnable(MainActivity activity, ContentPageType pageType, List items) {
        this.activity = activity;
        this.pageType = pageType;
        this.items = items;
    }

    public final void run() {
        this.activity.populateGenreSpinner(this.pageType, this.items);
        this.activity.updateGenreFilterVisibility();
        this.activity.updateGridAdapter();
    }

}
