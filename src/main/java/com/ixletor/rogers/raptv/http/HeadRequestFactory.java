/*
 * Builds a HEAD request, appending the parameters to the url as a UTF-8 form-encoded query string.
 */
package com.ixletor.rogers.raptv.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

/**
 * A request factory that creates an HTTP HEAD request.
 */
public final class HeadRequestFactory implements RequestFactory {
	@Override
	public final HttpUriRequest createRequest(String url, List<? extends NameValuePair> params) {
		if (params != null) {
			if (!url.endsWith("?")) {
				url += "?";
			}
			url += URLEncodedUtils.format(params, HTTP.UTF_8);
		}
		return new HttpHead(url);
	}
}
