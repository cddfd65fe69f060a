/*
 * Process-wide singleton holding the application context. init stores getApplicationContext()
 * rather than the context passed in, so an Activity given to it is not kept alive by this static
 * instance.
 */
package com.ixletor.rogers.raptv.common;

import android.content.Context;

import com.ixletor.rodo.R;

/**
 * Holds the application context from CommonApplication.initialize() on, for code that has no
 * context of its own.
 */
public final class AppHolder
{
	public static final AppHolder app = new AppHolder();

	private Context context;

	private AppHolder()
	{
	}

	public final void init(final Context context)
	{
		this.context = context.getApplicationContext();
	}

	public final Context getContext()
	{
		return this.context;
	}

	/**
	 * True on devices whose resources select the tablet layouts (values-sw600dp).
	 */
	public final boolean isTablet()
	{
		// Throws NullPointerException if init has not run.
		return this.context.getResources().getBoolean(R.bool.is_tablet);
	}
}
