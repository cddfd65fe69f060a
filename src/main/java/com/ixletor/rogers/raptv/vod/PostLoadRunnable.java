/*
 * Hides the activity's loading indicator after a page arrives, unless the activity is finishing or
 * has moved to another page type.
 */
package com.ixletor.rogers.raptv.vod;

final class PostLoadRunnable implements Runnable {
    final PageAdapter adapter;
    PostLoadRunnable(PageAdapter adapter) {this.adapter = adapter;}

    public final void run() {
        if (!this.adapter.activity.isFinishing() && this.adapter.activity.currentPageType == this.adapter.pageType)
            this.adapter.activity.getLoadingIndicator().setVisible(false);
    }

}
