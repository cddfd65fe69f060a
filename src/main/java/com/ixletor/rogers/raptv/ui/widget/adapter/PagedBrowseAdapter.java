package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.BaseListRequest;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.browseview.BrowsePageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extendable adapter, used for providing {@link com.ixletor.rogers.raptv.ui.widget.browseview.BrowsePageView} instances, loading further
 * pages through the content loader and keeping the items split into pages.
 */
public abstract class PagedBrowseAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Page index to a sublist view of items; rebuilt whenever items or pageSize change, so the
     * views never outlive a change to items.
     */
    private final SparseArray<List<BaseContent>> pageItems = new SparseArray<List<BaseContent>>();

    private BaseListRequest contentLoader;

    private final RequestExecutor openVideoLoader = new RequestExecutor();

    private final WeakOpenVideoCallback callback = new WeakOpenVideoCallback(this);

    final List<BaseContent> items = new ArrayList<BaseContent>();

    private int pageSize = 0;

    /**
     * Index of the last page appended; starts at -1 so the first request asks for page 0.
     */
    int currentPage = -1;

    /**
     * Page index last requested; equals currentPage when no request is in flight, one ahead while
     * loading.
     */
    private int pendingPage = -1;

    private boolean lastPageReached;

    protected final Handler mainHandler;

    /**
     * Creates a new PagedBrowseAdapter.
     */
    public PagedBrowseAdapter(Context context) {
        this.context = context;
        this.mainHandler = new Handler(this.context.getMainLooper());
    }

    /**
     * Creates a new PagedBrowseAdapter with the given data.
     * No further pages are loaded.
     */
    public PagedBrowseAdapter(Context context, List<BaseContent> items) {
        this.context = context;
        this.mainHandler = new Handler(this.context.getMainLooper());
        if (items != null) {
            this.items.addAll(items);
        }
        this.lastPageReached = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // A zero page size means no pages at all, which also keeps the division below from
        // failing.
        if (pageSize == 0) {
            return 0;
        }
        // Ceiling division: 25 items with a page size of 10 give 3 pages, the last holding 5.
        int itemsPaged = items.size() / pageSize;
        if (itemsPaged * pageSize < items.size()) {
            itemsPaged++;
        }
        return itemsPaged;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Splits items into consecutive pageSize chunks; the last chunk may be shorter.
     */
    final void rebuildPages() {
        pageItems.clear();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            int pStart = i * pageSize;
            int pStop = Math.min(pStart + pageSize, items.size());
            // Skips a page whose start lies past the end of items, so subList never gets an
            // out-of-range start.
            if (pStart < items.size()) {
                List<BaseContent> pageSubset = items.subList(pStart, pStop);
                pageItems.put(i, pageSubset);
            }
        }
    }

    /**
     * Sets the preferred number of items per page.
     */
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        rebuildPages();
        notifyDataSetChanged();
    }

    /**
     * @return a custom {@link BrowsePageView} that has the given context.
     */
    public abstract BrowsePageView createPageView(Context context);

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reuses views tagged with this adapter's own class; any other recycled view is
        // discarded and a new one is built.
        if (convertView != null && !convertView.getTag().equals(this.getClass())) {
            convertView = null;
        }
        BrowsePageView pageView;
        if (convertView == null) {
            pageView = createPageView(context);
            pageView.setTag(getClass());
            pageView.inflateCells();
        } else {
            pageView = (BrowsePageView) convertView;
        }
        // Showing the last page triggers loading of the next one, and the page shows its loading
        // state unless the last page is already known.
        boolean loadingNeeded = position == getCount() - 1;
        // A position past the built pages gets null contents.
        if (position < pageItems.size()) {
            pageView.setContents(pageItems.get(position), loadingNeeded & !lastPageReached);
        } else {
            pageView.setContents(null, loadingNeeded & !lastPageReached);
        }
        if (loadingNeeded) {
            loadNextPage();
        }
        return pageView;
    }

    /**
     * Forces the contentLoader to query for the next results page, if possible.
     *
     * @return true if the loading is initiated
     */
    public final boolean loadNextPage() {
        // Only one request at a time: a second call while pendingPage is ahead of currentPage does
        // nothing.
        if (!lastPageReached && contentLoader != null && pendingPage == currentPage) {
            // Advances pendingPage before executing, so the request carries the new index and
            // further calls are blocked until the page arrives or fails.
            contentLoader.setPageIndex(++pendingPage);
            RequestExecutor.execute(contentLoader, callback);
            return true;
        }
        return false;
    }

    /**
     * Adds the given list of {@link BaseContent} to the internal item list.
     *
     * @param pageItems  list of items to be appended, must not be null
     * @param lastOfList true if this will be the last page updated for the current contentLoader
     */
    protected void appendPage(final List<BaseContent> pageItems, boolean lastOfList) {
        // Only ever sets the flag; once the last page is reached, later calls cannot clear it.
        if (lastOfList) {
            this.lastPageReached = lastOfList;
        }
        // Items are changed on the main thread, since the adapter data is read there; currentPage
        // moves forward only when the task runs.
        mainHandler.post(new AppendPageTask(this, pageItems));
    }

    /**
     * Called when an error occurred during a contentLoader query.<br/>
     * Override this method for additional actions. The default implementation rolls back the pendingPage index.
     */
    protected void onPageError(OpenVideoResult<RTContentList> result) {
        // Brings pendingPage back to currentPage so a later loadNextPage can retry the same page.
        pendingPage--;
    }

    /**
     * Sets the current contentLoader.
     */
    public final void setContentLoader(BaseListRequest requestMethod) {
        this.contentLoader = requestMethod;
    }

}
