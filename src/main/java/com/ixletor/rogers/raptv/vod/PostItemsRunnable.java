/*
 * Hands the live shows split out of a phone LIVE page to the activity, but only while the activity
 * is not finishing and still shows that adapter's page type.
 */
package com.ixletor.rogers.raptv.vod;

import java.util.ArrayList;

final class PostItemsRunnable implements Runnable {
    final PageAdapter adapter;
    final ArrayList items;

    PostItemsRunnable(PageAdapter adapter, ArrayList items) {
        this.adapter = adapter;
        this.items = items;
    }

    public final void run() {
        if (!this.adapter.activity.isFinishing() && this.adapter.activity.currentPageType == this.adapter.pageType)
            this.adapter.activity.setLiveContent(this.items);
    }

}
