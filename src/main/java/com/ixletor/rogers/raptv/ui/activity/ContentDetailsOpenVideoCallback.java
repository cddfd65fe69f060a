/*
 * Receives the outcome of an open-video request and passes it to a details activity as an
 * entitlement response. The activity is attached with setActivity and detached with clearActivity,
 * and a result that arrives while it is detached is not shown.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class ContentDetailsOpenVideoCallback implements ResponseCallback
{
    private BaseContentDetailsActivity activity;


    @Override
    public final void onSuccess(OpenVideoResponse response)
    {
        // The cast is done before the null check, so it runs even when no activity is attached.
        EntitlementResponse result = (EntitlementResponse) response;
        if (activity != null)
        {
            activity.showEntitlement(result);
        }
    }

    @Override
    public final void onFailure(OpenVideoResult result)
    {
        if (activity != null)
        {
            // A failure takes the same showEntitlement path as a success, using the response
            // carried inside the result.
            activity.showEntitlement((EntitlementResponse) result.getResponse());
        }
    }

    public final void setActivity(BaseContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    public final void clearActivity()
    {
        this.activity = null;
    }
}
