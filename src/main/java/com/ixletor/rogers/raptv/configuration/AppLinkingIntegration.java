/*
 * Implements ZeusIntegration from a single URL: every feed, page and client-key getter returns
 * that URL, and every other getter returns null. OpenVideoConfiguration creates one only for QA.
 */
package com.ixletor.rogers.raptv.configuration;

/**
 * An environment's link feed: the one feed URL serves the list banners (the feed URLs) and the
 * more-apps screens (the tablet and phone URLs, and the client keys, which the settings' more-apps
 * list gives the link manager where it takes the feed URL). No secret keys, link options or
 * support pages are configured, so those are null.
 */
final class AppLinkingIntegration implements ZeusIntegration
{
	private final String feedUrl;

	AppLinkingIntegration(final String feedUrl)
	{
		this.feedUrl = feedUrl;
	}

	public String getTabletFeedUrl()
	{
		return this.feedUrl;
	}

	public String getPhoneFeedUrl()
	{
		return this.feedUrl;
	}

	public String getLinkOptions()
	{
		return null;
	}

	public String getTabletClientKey()
	{
		return this.feedUrl;
	}

	public String getPhoneClientKey()
	{
		return this.feedUrl;
	}

	public String getTabletSecretKey()
	{
		// Callers get null here and from the other null getters, so they must handle a missing
		// value.
		return null;
	}

	public String getPhoneSecretKey()
	{
		return null;
	}

	public String getTabletUrl()
	{
		return this.feedUrl;
	}

	public String getPhoneUrl()
	{
		return this.feedUrl;
	}

	public String getTabletSupportUrl()
	{
		return null;
	}

	public String getPhoneSupportUrl()
	{
		return null;
	}
}
