/*
 * Receives the result of an FAQ request for FaqActivity. On success the response is cast to
 * FaqResponse and its elements are handed to FaqActivity.showFaqs. On failure a DismissLoadingTask
 * is posted to the activity's UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.application.service.model.FaqResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

/**
 * FAQ Listener for this activity
 */
final class FaqListener implements ResponseCallback
{
    final FaqActivity activity;

    FaqListener(FaqActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(OpenVideoResponse result)
    {
        // The cast assumes the request was an FAQ request, so any other response type throws
        // ClassCastException here.
        final FaqResponse typedResult = (FaqResponse)result;
        FaqActivity.showFaqs(activity, typedResult.getElements());
    }

    @Override
    public final void onFailure(OpenVideoResult error)
    {

        activity.runOnUiThread(new DismissLoadingTask(this));

    }

}
