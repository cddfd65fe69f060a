/*
 * Decodes a byte-bodied HTTP result into text, building a new DefaultHttpResult that carries the
 * status and retry count of the input.
 */
package com.ixletor.android.commons.net.transforms;

import com.google.common.base.Function;
import com.ixletor.android.commons.net.IHttpResult;
import com.ixletor.android.commons.net.impl.DefaultHttpResult;

import java.nio.charset.Charset;

/**
 * Turns a raw-bytes result into a UTF-8 string result with the same status and retry count. A
 * missing body stays null.
 */
public final class StringTransform implements Function<IHttpResult<byte[]>, IHttpResult<String>> {

    /**
     * Looked up once; UTF-8 is a charset every Java platform must support, so forName does not
     * fail here.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public IHttpResult<String> apply(final IHttpResult<byte[]> input) {
        final byte[] body = input.body();
        final DefaultHttpResult<String> result = new DefaultHttpResult<String>(input.status(),
                body == null ? null : new String(body, UTF_8));
        result.setRetries(input.getRetryAttempts());
        return result;
    }
}
