/*
 * Builds Apache DefaultHttpClient instances. They share one lazily created parameter set, take the
 * user agent from the http.agent system property, and get the redirect handler if one was set.
 */
package com.ixletor.rogers.raptv.http;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class DefaultHttpClientFactory implements HttpClientFactory {

	/**
	 * Created on the first createClient call and then reused, so every client shares the same
	 * params object.
	 */
	private HttpParams params = null;
	private RedirectHandler redirectHandler = null;

	@Override
	public final void setRedirectHandler(final RedirectHandler handler) {
		// Only clients created after this call get the handler.
		redirectHandler = handler;
	}

	@Override
	public final DefaultHttpClient createClient() {
		if (params == null) {
			params = new BasicHttpParams();
		}
		final String userAgent = System.getProperty("http.agent");
		params.setParameter("http.useragent", userAgent);

		final DefaultHttpClient client = new DefaultHttpClient(params);
		if (redirectHandler != null) {
			client.setRedirectHandler(redirectHandler);
		}
		return client;
	}
}
