/*
 * Returns the SettingsStore singleton itself, so reads and writes through either name reach the
 * same store.
 */
package com.ixletor.rogers.raptv.configuration;

/**
 * Reads the same settings as SettingsStore, under its other name.
 */
public final class ConfigurationManager
{
	private ConfigurationManager()
	{
	}

	public static SettingsStore getInstance()
	{
		return SettingsStore.getInstance();
	}
}
