/*
 * Receives the result of a live content-list request and routes it to the static success or
 * failure handlers of LiveContentDetailsActivity. The activity reference is set and cleared from
 * outside, and a result that arrives while the reference is null is not delivered.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

final class LiveContentCallback implements ResponseCallback
{
    private LiveContentDetailsActivity activity;


    @Override
    public final void onSuccess(OpenVideoResponse response)
    {
        RTContentList list = (RTContentList) response;
        if (activity != null)
        {
            LiveContentDetailsActivity.onContentListSuccess(activity, list);
        }
    }

    @Override
    public final void onFailure(OpenVideoResult result)
    {
        if (activity != null)
        {
            LiveContentDetailsActivity.onContentListFailure(activity, result);
        }
    }

    public final void setActivity(LiveContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    public final void clearActivity()
    {
        this.activity = null;
    }
}
