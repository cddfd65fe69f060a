/*
 * Passes the answer to a content-list request to an OnDemandContentDetailsActivity, or drops it if
 * no activity is attached. setActivity attaches the receiver and clearActivity detaches it, so a
 * response that arrives after clearing reaches nothing.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

final class ContentDetailsCallback implements ResponseCallback {
    /**
     * Null until setActivity runs, and null again after clearActivity. Each callback copies it to
     * a local once, so the null test and the call use the same reference.
     */
    private OnDemandContentDetailsActivity activity;
    
    private ContentDetailsCallback() {
        
    }

    /**
     * The byte argument is ignored; this only runs the private no-argument constructor.
     */
    ContentDetailsCallback(byte b) {
        this();
    }
    
    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // The cast takes the response to be an RTContentList; any other type throws
        // ClassCastException here.
        RTContentList resultData = (RTContentList) response;
        OnDemandContentDetailsActivity activity = this.activity;
        if (activity != null) {
            OnDemandContentDetailsActivity.onContentListLoaded(activity, resultData);
        }
    }

    @Override
    public final void onFailure(OpenVideoResult failure) {
        OnDemandContentDetailsActivity activity = this.activity;
        if (activity != null) {
            OnDemandContentDetailsActivity.postOpenVideoResult(activity, failure);
        }
    }

    public final void clearActivity() {
        this.activity = null;
    }

    public final void setActivity(
            OnDemandContentDetailsActivity activity) {
        this.activity = activity;
    }
    
}
