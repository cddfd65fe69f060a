/*
 * Models an HTTP request as a URL, a method and a header map, with a GET variant that holds query
 * parameters and a POST variant that holds a raw byte body. The base constructor is private, so
 * the two nested classes are the only subclasses, and Builder checks arguments before creating
 * them.
 */
package com.ixletor.android.commons.net;

import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {
    public enum Method{Get, Post}

    public static final class HttpGet extends HttpRequest{
        private final HttpRequestParams mQueryParams;

        public HttpGet(final String url){
            super(url, Method.Get);
            mQueryParams = new HttpRequestParams();
        }

        @Override
        public String getUrl() {
            // The query string is rebuilt on each call, so parameters added after construction
            // still appear; with none added the base URL is returned unchanged.
            return (!mQueryParams.isEmpty()) ? getUrlWithQueryString(super.getUrl(), mQueryParams) : super.getUrl();
        }

        public HttpGet addQueryParam(final String key, final String value){
            mQueryParams.put(key, value);
            return this;
        }

        public String getQueryParams(){
            return mQueryParams.toString();
        }

        private static String getUrlWithQueryString(final String url, final HttpRequestParams requestParams) {
            String newUrl = url;
            // The separator depends on whether the URL already holds '?': a URL ending in '/p'
            // gets '?' and the parameters, while one ending in '?a=1' gets '&' and the parameters.
            if (requestParams != null) {
                // Get existing query string from params
                String paramString = requestParams.getParamString();
                // Check if no query string in the url
                if (!url.contains("?")) {
                    newUrl += "?" + paramString;
                } else {
                    newUrl += "&" + paramString;
                }
            }
            return newUrl;
        }
    }

    public static final class HttpPost extends HttpRequest{
        private byte[] mBody;

        public HttpPost(final String url){
            super(url, Method.Post);
        }

        public HttpPost setBody(final byte[] content){
            // The array is stored as given, so later changes the caller makes to it show up in the
            // request.
            mBody = content;
            return this;
        }

        public byte[] getBody(){
            return mBody;
        }
    }

    public static final class Builder{

        /**
         * A null URL or body fails with NullPointerException, and a null or empty content type
         * fails with IllegalArgumentException.
         */
        public static HttpPost post(final String url, final String contentType, final byte[] body){
            Preconditions.checkNotNull(url);
            Preconditions.checkArgument(!TextUtils.isEmpty(contentType), "Content Type empty");
            Preconditions.checkNotNull(body);
            HttpPost instance = new HttpPost(url);
            instance.setHeader("Content-Type", contentType);
            instance.setBody(body);
            return instance;
        }

        public static HttpGet get(final String url){
            Preconditions.checkNotNull(url);
            return new HttpGet(url);
        }
    }

    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    private final String mUrl;
    private final Method mMethod;
    private final HashMap<String, String> mHeaders;

    private HttpRequest(final String url, final Method method){
        mUrl = url;
        mMethod = method;
        mHeaders = new HashMap<String, String>();
    }

    public Method getHttpMethod(){
        return mMethod;
    }

    /**
     * A repeated key replaces the earlier value, and the base return type means chaining
     * afterwards loses addQueryParam and setBody.
     */
    public HttpRequest setHeader(final String key, final String value){
        mHeaders.put(key, value);
        return this;
    }

    public Map<String, String> getHeaders(){
        // Returns a copy, so changing the returned map leaves the request's headers untouched.
        return new HashMap<String, String>(mHeaders);
    }

    public String getUrl(){
        return mUrl;
    }

}
