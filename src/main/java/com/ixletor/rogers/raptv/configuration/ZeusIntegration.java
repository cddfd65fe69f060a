/*
 * Every value has a tablet getter and a phone getter, and nothing here chooses between them.
 */
package com.ixletor.rogers.raptv.configuration;

/**
 * The keys and URLs of an environment's banner and more-apps feeds.
 */
public interface ZeusIntegration
{
	String getTabletFeedUrl();

	String getPhoneFeedUrl();

	String getLinkOptions();

	String getTabletClientKey();

	String getPhoneClientKey();

	String getTabletSecretKey();

	String getPhoneSecretKey();

	String getTabletUrl();

	String getPhoneUrl();

	String getTabletSupportUrl();

	String getPhoneSupportUrl();
}
