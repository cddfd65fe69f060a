/*
 * Relays the result of a subscription status request to MySubscriptionsPreferenceFragment and
 * casts the success response to SubscriptionStatusResponse. As with the other callbacks here,
 * detach() nulls the volatile fragment reference, so late results are ignored.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class SubscriptionCheckCallback implements ResponseCallback {

    private volatile MySubscriptionsPreferenceFragment fragment;

    SubscriptionCheckCallback(MySubscriptionsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback#onFailure(com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult)
     */
    @Override
    public final void onFailure(OpenVideoResult error) {
        // Reading the field once into a local keeps the null check and the call on the same
        // reference, even if detach() runs on another thread in between.
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onSubscriptionCheckError(error);
        }
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback#onSuccess(com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse)
     */
    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // The response must be a SubscriptionStatusResponse; the cast runs before the detach
        // check, so it runs even when the fragment is gone.
        SubscriptionStatusResponse statusResponse = (SubscriptionStatusResponse) response;
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onSubscriptionCheckResult(statusResponse);
        }
    }

    /**
     * Called from the fragment's onDestroy; afterwards, neither success nor failure reaches the
     * fragment.
     */
    public final void detach() {
        fragment = null;
    }
}
