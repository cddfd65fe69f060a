/*
 * Relays the result of an unsubscribe request to MySubscriptionsPreferenceFragment until detach()
 * clears the volatile fragment reference; after that, results are ignored.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class UnSubscribeCallback implements ResponseCallback<OpenVideoResponse> {

    private volatile MySubscriptionsPreferenceFragment fragment;

    UnSubscribeCallback(MySubscriptionsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback#onSuccess(com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse)
     */
    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // Reading the field once into a local means a detach() on another thread cannot null it
        // between the check and the call.
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onUnSubscribeResult();
        }

    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback#onFailure(com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult)
     */
    @Override
    public final void onFailure(OpenVideoResult<OpenVideoResponse> error) {
        // Failures go to onUnSubScribeError, which shows them through SubscriptionErrorRunnable
        // while the activity is present and not finishing.
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onUnSubScribeError(error);
        }
    }

    /**
     * Called from the fragment's onDestroy; after it, both methods do nothing.
     */
    public final void detach() {
        fragment = null;
    }
}
