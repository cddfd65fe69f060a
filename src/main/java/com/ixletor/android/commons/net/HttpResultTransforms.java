/*
 * Converts a future raw-bytes HTTP result into a string result, or into a JSON result by passing
 * through the string step first.
 */
package com.ixletor.android.commons.net;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.ixletor.android.commons.net.transforms.JSONTransform;
import com.ixletor.android.commons.net.transforms.StringTransform;

import org.json.JSONObject;

public final class HttpResultTransforms {
    private HttpResultTransforms(){}

    public static ListenableFuture<IHttpResult<String>> asString(final ListenableFuture<IHttpResult<byte[]>> what){
        // The direct executor runs the transform on the thread that completes the input future, or
        // on the caller's thread if it is already done.
        return Futures.transform(what, new StringTransform(), MoreExecutors.directExecutor());
    }

    public static ListenableFuture<IHttpResult<JSONObject>> asJson(final ListenableFuture<IHttpResult<byte[]>> what){
        return Futures.transform(asString(what), new JSONTransform(), MoreExecutors.directExecutor());
    }
}
