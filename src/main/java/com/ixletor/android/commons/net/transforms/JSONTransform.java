/*
 * Its input type is StringTransform's output, so the two compose: bytes to text, then text to
 * JSON. A new DefaultHttpResult is built each time instead of changing the input.
 */
package com.ixletor.android.commons.net.transforms;

import com.google.common.base.Function;
import com.ixletor.android.commons.net.IHttpResult;
import com.ixletor.android.commons.net.impl.DefaultHttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a string result into a JSON object result with the same status and retry count. A missing
 * body stays null; a body that is not a JSON object fails the transform.
 */
public final class JSONTransform implements Function<IHttpResult<String>, IHttpResult<JSONObject>> {

    @Override
    public IHttpResult<JSONObject> apply(final IHttpResult<String> input) {
        final String body = input.body();
        final DefaultHttpResult<JSONObject> result;
        try {
            // new JSONObject throws JSONException for text that is not a single JSON object,
            // including a top-level array.
            result = new DefaultHttpResult<JSONObject>(input.status(), body == null ? null : new JSONObject(body));
        } catch (JSONException e) {
            // Wrapped in an unchecked exception because Function.apply cannot declare a checked
            // one; the JSONException stays as its cause.
            throw new IllegalArgumentException(e);
        }
        // The retry count is set after construction because the constructor takes only status and
        // body.
        result.setRetries(input.getRetryAttempts());
        return result;
    }
}
