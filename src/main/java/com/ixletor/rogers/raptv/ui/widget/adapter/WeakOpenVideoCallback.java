/*
 * Passes content-loader results to a PagedBrowseAdapter that it holds only weakly, so a pending
 * request does not keep the adapter alive. If the adapter has been collected, the result is
 * dropped. On success the page and its last-page flag go to appendPage. On failure onPageError is
 * called, which by default rolls back pendingPage.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import java.lang.ref.WeakReference;

final class WeakOpenVideoCallback implements ResponseCallback {

    private final WeakReference<PagedBrowseAdapter> adapterRef;

    WeakOpenVideoCallback(PagedBrowseAdapter adapter) {
        this.adapterRef = new WeakReference<PagedBrowseAdapter>(adapter);
    }

    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // The response is expected to be an RTContentList, which carries both the items and the
        // last-page flag.
        RTContentList contentList = (RTContentList) response;
        PagedBrowseAdapter target = adapterRef.get();
        if (target != null) {
            target.appendPage(contentList.getContentList(), contentList.isLastPage());
        }
    }

    @Override
    public final void onFailure(OpenVideoResult result) {
        PagedBrowseAdapter target = adapterRef.get();
        if (target != null) {
            target.onPageError(result);
        }
    }

}
