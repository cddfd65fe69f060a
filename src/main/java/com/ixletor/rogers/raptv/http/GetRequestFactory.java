/*
 * Builds a GET request whose query string is the parameter list, form-encoded as UTF-8 and
 * appended to the url.
 */
package com.ixletor.rogers.raptv.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

/**
 * A request factory that creates an HTTP GET request.
 */
public final class GetRequestFactory implements RequestFactory {
	@Override
	public final HttpUriRequest createRequest(String url, List<? extends NameValuePair> params) {
		if (params != null) {
			if (!url.endsWith("?")) {
				url += "?";
			}
			url += URLEncodedUtils.format(params, HTTP.UTF_8);
		}
		return new HttpGet(url);
	}
}
