/*
 * The two environments differ only in debug mode and in whether they have a link feed. All their
 * URLs derive from one system property read at call time, and getVstbUrl appends to getBaseUrl, so
 * the property must end with '/'.
 */
package com.ixletor.rogers.raptv.configuration;

/**
 * The back end environments. Every environment's servers sit under one server URL, the system
 * property "raptv.server.url" (default http://127.0.0.1:18080/): the content back end at its
 * root, the VSTB server under "vstb/".
 */
public enum OpenVideoConfiguration
{
	/** Live servers; sign-in goes over https. */
	PROD(false),
	/** Test servers, with the debug options on. */
	QA(true);

	/** The system property that names the server URL, ending with "/". */
	public static final String SERVER_URL_PROPERTY = "raptv.server.url";

	private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18080/";

	/** The link library's app-linking QA host: the test servers' banner and more-apps feed. */
	private static final String APP_LINKING_QA_URL = "http://qa.provider.example:7890/zeus/api/v2/datashare/config";

	private final boolean debugMode;

	private OpenVideoConfiguration(final boolean debugMode)
	{
		this.debugMode = debugMode;
	}

	/**
	 * Read on each call, so a run or test can point the app at its own server.
	 */
	public String getBaseUrl()
	{
		return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
	}

	public String getVstbUrl()
	{
		// If the property is set without a trailing slash, such as ".../api", this yields
		// ".../apivstb/".
		return getBaseUrl() + "vstb/";
	}

	public boolean isDebugMode()
	{
		return this.debugMode;
	}

	/**
	 * The test servers have the link library's app-linking QA feed (a host name that the run maps to
	 * this machine); the live servers have none configured, so their lists come without banners.
	 */
	public ZeusIntegration getRogersZeusIntegration()
	{
		// Builds a new object on every call. PROD returns null, so callers must check the result
		// before using it.
		return (this == QA) ? new AppLinkingIntegration(APP_LINKING_QA_URL) : null;
	}
}
