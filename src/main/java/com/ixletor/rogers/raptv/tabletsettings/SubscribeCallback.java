/*
 * Relays the result of a subscribe request to MySubscriptionsPreferenceFragment, which holds one
 * instance at a time. The fragment reference is volatile and cleared by detach(), so results
 * arriving after the fragment is destroyed are dropped.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;

final class SubscribeCallback implements ResponseCallback<OpenVideoResponse> {

    private volatile MySubscriptionsPreferenceFragment fragment;

    SubscribeCallback(MySubscriptionsPreferenceFragment fragment) {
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
        // The volatile field is read once into a local, so a detach() on another thread between
        // the null check and the call cannot cause a NullPointerException.
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onSubscribeError(error);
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
        MySubscriptionsPreferenceFragment frag = fragment;
        if (frag != null) {
            frag.onSubscribeResult();
        }
    }

    /**
     * Called from the fragment's onDestroy; after it, both result methods do nothing.
     */
    public final void detach() {
        fragment = null;
    }
}
