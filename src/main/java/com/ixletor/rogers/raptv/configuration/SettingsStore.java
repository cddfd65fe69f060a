/*
 * Stores and reads app settings in the private "raptv_settings" preferences file through one eager
 * singleton that holds no state of its own. Every call looks the file up again through AppContext,
 * so the application context must be set before the first read or write. Writes commit at once on
 * the calling thread, and the boolean result of each commit is dropped.
 */
package com.ixletor.rogers.raptv.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletor.rogers.raptv.common.AppContext;

/**
 * The app's key/value settings, kept in one shared preferences file.
 */
public final class SettingsStore
{
	private static final SettingsStore INSTANCE = new SettingsStore();

	private SettingsStore()
	{
	}

	public static SettingsStore getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Not cached: INSTANCE is built at class load, and the preferences are only looked up when a
	 * call needs them.
	 */
	private static SharedPreferences preferences()
	{
		return AppContext.getContext().getSharedPreferences("raptv_settings", Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public final void putString(final String key, final String value)
	{
		// Removing the key rather than storing null makes getString return null and contains
		// return false afterwards.
		if (value == null)
		{
			preferences().edit().remove(key).commit();
		}
		else
		{
			preferences().edit().putString(key, value).commit();
		}
	}

	public final void putBoolean(final String key, final boolean value)
	{
		preferences().edit().putBoolean(key, value).commit();
	}

	public final void putInt(final String key, final int value)
	{
		preferences().edit().putInt(key, value).commit();
	}

	/**
	 * @return the value, or null when the key is not set
	 */
	public final String getString(final String key)
	{
		return preferences().getString(key, null);
	}

	/**
	 * @return the value, or false when the key is not set
	 */
	public final boolean getBoolean(final String key)
	{
		return preferences().getBoolean(key, false);
	}

	public final int getInt(final String key, final int defaultValue)
	{
		return preferences().getInt(key, defaultValue);
	}

	public final boolean contains(final String key)
	{
		return preferences().contains(key);
	}
}
