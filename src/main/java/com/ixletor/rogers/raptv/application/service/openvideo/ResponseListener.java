/*
 * Adapts low-level HTTP callbacks for one OpenVideo request into success or failure calls on a
 * ResponseCallback, retrying once when no response arrives. Transport errors become offline-aware
 * failures, and a reply whose isSuccess is false fails at once.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.application.service.request.OpenVideoRequest;
import com.ixletor.rogers.raptv.http.RequestFailure;
import com.ixletor.rogers.raptv.f.network.NetworkChecker;

/**
 * Handle OpenVideo specific response logic. Generating result notifiers.
 *
 */
final class ResponseListener<T extends OpenVideoResponse> implements com.ixletor.rogers.raptv.http.ResponseListener {

    private final ResponseCallback<T> callback;
    private final OpenVideoRequest<T> request;
    /**
     * Counts retries already made for a missing response; it is reset to zero after the retry
     * fails so the listener can be enqueued again.
     */
    private int retryCount = 0;
    private final boolean retryEnabled;


    ResponseListener(OpenVideoRequest<T> request, ResponseCallback<T> callback) {
        this.request = request;
        this.callback = callback;
        this.retryEnabled = true;
    }

    @Override
    public final void onError(RequestFailure restError) {
        // Connectivity is checked when the error arrives, and the failure keeps the original
        // exception.
        boolean isOffline = !NetworkChecker.isOnline();
        OpenVideoResult<T> error = new OpenVideoResult<T>(isOffline);
        error.setException(restError);

        if (callback != null) {
            callback.onFailure(error);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        T response = (T) result;
        // A null response on the first try re-enqueues this same listener; a second null reports a
        // failure whose result has no code, no message and no response.
        if (response == null || !response.isSuccess()) {
            OpenVideoResult<T> error = new OpenVideoResult<T>(response);

            if (response != null) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            } else if (retryEnabled) {
                if (retryCount > 0) {
                    retryCount = 0;
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                } else {
                    // no response received: retry the request once
                    retryCount++;
                    request.enqueue(this);
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }
    }
}
