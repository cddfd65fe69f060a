package com.ixletor.rogers.raptv.configuration;

/**
 * An environment's link feed: the one feed URL serves the list banners (the feed URLs) and the
 * more-apps screen (the tablet and phone URLs). No client or secret keys, link options or support
 * pages are configured, so those are null.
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
		return null;
	}

	public String getPhoneClientKey()
	{
		return null;
	}

	public String getTabletSecretKey()
	{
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
