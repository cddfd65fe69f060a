/*
 * Receives a request's outcome: the successful response, or a failure result.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

public interface ResponseCallback<T extends OpenVideoResponse> {

    void onSuccess(T response);

    void onFailure(OpenVideoResult<T> error);
}
