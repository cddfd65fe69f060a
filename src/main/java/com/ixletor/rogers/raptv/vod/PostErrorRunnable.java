/*
 * Shows a server error for a failed page load: if the activity is not finishing and still shows
 * the adapter's page type, it hides the loading indicator and builds an error dialog from the
 * response and the activity's page event.
 */
package com.ixletor.rogers.raptv.vod;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class PostErrorRunnable implements Runnable {
    final PageAdapter adapter;
    final OpenVideoResult response;

    PostErrorRunnable(PageAdapter adapter, OpenVideoResult response) {
        this.adapter = adapter;
        this.response = response;
    }

    public final void run() {
        if (!this.adapter.activity.isFinishing() && this.adapter.activity.currentPageType == this.adapter.pageType) {
            this.adapter.activity.getLoadingIndicator().setVisible(false);
            new ErrorDialogBuilder(this.adapter.activity).setServerError(this.response).setPageEvent(this.adapter.activity.getPageEvent()).build();
        }
    }

}
