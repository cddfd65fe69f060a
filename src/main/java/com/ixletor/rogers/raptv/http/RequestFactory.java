package com.ixletor.rogers.raptv.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * RequestFactory defines a class that can create any HTTP request (not response), given the base
 * URL and parameters.
 */
public interface RequestFactory {
	/**
	 * parameters may be null when no params provider is set.
	 */
	HttpUriRequest createRequest(String url, List<? extends NameValuePair> parameters);
}
