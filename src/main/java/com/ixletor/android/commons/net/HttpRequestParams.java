/*
 * Collects query parameters in insertion order and renders them as a URL-encoded query string. put
 * stores or replaces a value. A repeated key keeps its first position, because LinkedHashMap keeps
 * insertion order on re-insert. getParamString and toString give the same string.
 */
package com.ixletor.android.commons.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a GET request, kept in the order they were added.
 */
public final class HttpRequestParams {

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(final String key, final String value) {
        mParams.put(key, value);
    }

    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    /**
     * @return the parameters as a URL query string, key=value pairs joined by &, both URL-encoded
     */
    public String getParamString() {
        final StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            // The separator goes before every pair but the first, so the string never starts or
            // ends with &.
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }

    private static String encode(final String text) {
        try {
            // A null key or value is encoded as empty, so put("a", null) yields "a=". URLEncoder
            // turns spaces into + and other reserved characters into %XX escapes of their UTF-8
            // bytes.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
