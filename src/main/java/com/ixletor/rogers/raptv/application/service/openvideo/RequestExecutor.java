package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.application.service.request.OpenVideoRequest;

/**
 * Executes a request that provides Req/Resp to OpenVideo Services. It handles the callback based on errors code received by the request
 */
public final class RequestExecutor {

    /**
     * Execute the provides request and send the result of the request={OpenVideoResult} in ResponseCallback. Request can not be null in any case else method throws exception
     *
     * @param request , request object created to execute
     * @param callback , Callback where call back classes are implemented
     */
    public static <T extends OpenVideoResponse> void execute(OpenVideoRequest<T> request, ResponseCallback<T> callback) {
        // The listener is bound to this request so it can re-enqueue the same request on retry. A
        // null callback is accepted, and results are then dropped.
        if (request != null) {
            request.enqueue(new ResponseListener<T>(request, callback));
        } else {
            throw new IllegalArgumentException("request parameter is mandatory and can't be null");
        }
    }
}
