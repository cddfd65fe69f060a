/*
 * Contract for sending GET and POST requests asynchronously, each giving a future raw-bytes
 * result, with timeout and retry settings set on the client.
 */
package com.ixletor.android.commons.net;

import com.google.common.util.concurrent.ListenableFuture;

public interface IQuickHttpClient {
    ListenableFuture<IHttpResult<byte[]>> get(final HttpRequest.HttpGet request);
    ListenableFuture<IHttpResult<byte[]>> post(final HttpRequest.HttpPost request);

    void setTimeoutMs(final long milliseconds);
    void setRetryCount(final int count);
    void setRetryDelay(final int delayInMs);
}
