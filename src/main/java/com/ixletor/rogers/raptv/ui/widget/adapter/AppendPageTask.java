/*
 * Applies one loaded page to a PagedBrowseAdapter on the main thread, where appendPage posts it.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import java.util.List;

final class AppendPageTask implements Runnable {

    final PagedBrowseAdapter adapter;
    final List newItems;

    AppendPageTask(PagedBrowseAdapter adapter, List newItems) {
        this.adapter = adapter;
        this.newItems = newItems;
    }

    @Override
    public final void run() {
        // rebuildPages must follow addAll, because the page lists are subList views of items that
        // the addAll invalidates.
        adapter.items.addAll(newItems);
        adapter.rebuildPages();
        // Brings currentPage level with pendingPage again, which lets loadNextPage start the next
        // request.
        adapter.currentPage++;
        adapter.notifyDataSetChanged();
    }

}
