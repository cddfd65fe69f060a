/*
 * Receives the string outcome of an HTTP request for an ads player fragment, but both the success
 * and the error callbacks take no action on what they receive.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.rogers.raptv.http.RequestFailure;
import com.ixletor.rogers.raptv.http.ResponseListener;

/**
 * Ads callback
 */
final class AdsCallback implements ResponseListener<String> {
    final PKAdsPlayerFragment fragment;

    AdsCallback(PKAdsPlayerFragment adsPlayerFragment) {
        this.fragment = adsPlayerFragment;
    }

    @Override
    public final void onSuccess(String response) {
    }

    @Override
    public final void onError(RequestFailure failure) {
    }
}
