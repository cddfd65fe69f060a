package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.HTTPConnectionHelper;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Default no-op implementation of {@link HTTPConnectionHelper}.
 *
 */
public class HTTPConnectionHelperImpl implements HTTPConnectionHelper {
	
	/**
	 * Default logging tag
	 */
	public static final String TAG = "HTTPConnectionHelperImpl";

	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.HTTPConnectionHelper#addHeaders(com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType, java.net.URL, java.util.Map)
	 */
	@Override
	public void addHeaders(RequestType requestType, URL url, Map<String, List<String>> headers) {
		// Do nothing here
	}

	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.HTTPConnectionHelper#rewriteURL(com.obmelia.drmagent.v2.HTTPConnectionHelper.RequestType, java.net.URL)
	 */
	@Override
	public URL rewriteURL(RequestType requestType, URL url) {

		// The message is built but not logged. The URL is always returned unchanged.
		StringBuilder toLog = new StringBuilder();
		toLog.append("Rewriting the URL for ").append(url);

		return url;
	}

	/* (non-Javadoc)
	 * @see com.obmelia.drmagent.v2.HTTPConnectionHelper#setupClient(java.net.URLConnection, java.net.URL)
	 */
	@Override
	public void setupClient(URLConnection urlConnection, URL url) {
		// Do nothing here

		StringBuilder toLog = new StringBuilder();
		// The message is built but not logged. The connection is left untouched.
		toLog.append("Setting up client for ").append(url);
	}

	/**
	 * Headers are ignored by this implementation.
	 */
	@Override
	public void processHeaders(final RequestType requestType, final URL url, final Map<String, List<String>> headers) {
		// Do nothing here
	}
}
