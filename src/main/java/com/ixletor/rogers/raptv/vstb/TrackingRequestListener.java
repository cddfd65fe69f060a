package com.ixletor.rogers.raptv.vstb;

import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.http.RequestFailure;
import com.ixletor.rogers.raptv.http.ResponseListener;

/**
 * Listens to an ad tracking request; the answer itself is not used, the request is only taken off
 * the fragment's running requests, unless they were released meanwhile.
 */
final class TrackingRequestListener implements ResponseListener<Object> {
    final PKAdsPlayerFragment fragment;

    TrackingRequestListener(PKAdsPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object response) {
        done();
    }

    @Override
    public final void onError(RequestFailure error) {
        AppLogger.e();
        done();
    }

    private void done() {
        synchronized (fragment.trackingRequests) {
            fragment.trackingRequests.remove(this);
        }
    }
}
