/*
 * One instance plus static getters for app-wide settings: fixed values, device facts from Build
 * and Locale, the version code through AppContext, and a playback timeout stored in SettingsStore.
 * Static and instance getters are mixed; the instance ones are reached through getInstance.
 */
package com.ixletor.rogers.raptv.configuration;

import android.os.Build;

import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.errorstrategy.ErrorStrategyFactory;

import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The app's configuration: the back end environment, device values sent with requests, and the
 * playback timeout the user chose.
 */
public final class AppConfiguration
{
	private static final AppConfiguration INSTANCE = new AppConfiguration();

	/** The settings key of the playback timeout, in milliseconds. */
	private static final String PLAYBACK_TIMEOUT_KEY = "playback_timeout";

	private AppConfiguration()
	{
	}

	public static AppConfiguration getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The environment the app talks to.
	 */
	public static OpenVideoConfiguration getDefaultConfiguration()
	{
		// Fixed to QA, so callers of this method get QA's settings, debug mode included.
		return OpenVideoConfiguration.QA;
	}

	public static ToStringStyle getToStringStyle()
	{
		return ToStringStyle.SHORT_PREFIX_STYLE;
	}

	/**
	 * The app's build, its version code.
	 */
	public static String getBuildCode()
	{
		// Needs AppHolder initialised, since AppContext reads the package info on every call.
		return String.valueOf(AppContext.getVersionCode());
	}

	/**
	 * Background crashes are logged and the app kept alive.
	 */
	public static ErrorStrategyFactory.StrategyType getErrorStrategy()
	{
		return ErrorStrategyFactory.StrategyType.LOG_ERROR;
	}

	/**
	 * The device model, sent as the device name.
	 */
	public final String getDeviceType()
	{
		return Build.MODEL;
	}

	public final Locale getLocale()
	{
		// Read on every call, so a locale change while the app runs shows up on the next call.
		return Locale.getDefault();
	}

	/**
	 * No option is switched off in this build.
	 */
	public final boolean isOptionDisabled()
	{
		return false;
	}

	/**
	 * No feature is switched off in this build.
	 */
	public final boolean isFeatureDisabled()
	{
		return false;
	}

	/**
	 * @return the playback timeout in milliseconds; 0, the default, means none
	 */
	public final int getPlaybackTimeout()
	{
		// Returns 0 until a value is first stored.
		return SettingsStore.getInstance().getInt(PLAYBACK_TIMEOUT_KEY, 0);
	}

	public final void setPlaybackTimeout(final int timeout)
	{
		// Stored as given, with no range check.
		SettingsStore.getInstance().putInt(PLAYBACK_TIMEOUT_KEY, timeout);
	}
}
