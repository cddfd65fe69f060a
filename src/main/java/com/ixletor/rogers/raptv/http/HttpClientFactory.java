/*
 * Contract for creating Apache HTTP clients, with an optional redirect handler set beforehand.
 */
package com.ixletor.rogers.raptv.http;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public interface HttpClientFactory {

	void setRedirectHandler(RedirectHandler redirectHandler);

	DefaultHttpClient createClient();
}
