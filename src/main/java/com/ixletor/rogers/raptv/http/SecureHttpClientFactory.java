/*
 * Creates a new DefaultHttpClient on each call. It sends the system http.agent property as the
 * user agent, uses plain sockets on port 80 and TrustAllSocketFactory on port 443, and installs
 * the redirect handler if one was set.
 */
package com.ixletor.rogers.raptv.http;

import org.apache.http.client.RedirectHandler;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Builds HTTP clients whose https connections go through TrustAllSocketFactory.
 */
public final class SecureHttpClientFactory implements HttpClientFactory {

	/**
	 * Read only in createClient, so a handler set later affects only clients created after it.
	 */
	private RedirectHandler redirectHandler = null;

	@Override
	public final void setRedirectHandler(final RedirectHandler handler) {
		redirectHandler = handler;
	}

	@Override
	public final DefaultHttpClient createClient() {
		final HttpParams params = new BasicHttpParams();
		params.setParameter("http.useragent", System.getProperty("http.agent"));

		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new TrustAllSocketFactory(), 443));

		// BasicClientConnectionManager keeps a single connection, so each client serves one
		// request at a time.
		final DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(registry), params);
		if (redirectHandler != null) {
			client.setRedirectHandler(redirectHandler);
		}
		return client;
	}
}
