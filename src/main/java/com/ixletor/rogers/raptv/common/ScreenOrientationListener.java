/*
 * Turns raw sensor degrees into one of four screen orientation values and calls onOrientationLock
 * only when that value changes. The first known reading always reports, since lastLock starts as
 * UNSPECIFIED, which no branch produces. Readings arrive only after enable() is called on the
 * listener.
 */
package com.ixletor.rogers.raptv.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows the device's physical rotation and reports the screen orientation that matches it, as
 * an ActivityInfo.SCREEN_ORIENTATION_* value, each time it changes.
 */
public abstract class ScreenOrientationListener extends OrientationEventListener
{
	private int lastLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public ScreenOrientationListener(final Context context)
	{
		super(context);
	}

	/**
	 * Called with the orientation to lock the screen to.
	 */
	public abstract void onOrientationLock(int lock);

	@Override
	public final void onOrientationChanged(final int degrees)
	{
		// A device lying flat reports ORIENTATION_UNKNOWN; returning keeps the last lock instead
		// of reporting portrait.
		if (degrees == ORIENTATION_UNKNOWN)
		{
			return;
		}

		// Degrees run clockwise from the natural (portrait) position: turning the device 90
		// degrees clockwise shows the screen in reverse landscape.
		final int lock;
		// For example, 100 degrees falls in 45 to 134 and gives reverse landscape.
		if (degrees >= 45 && degrees < 135)
		{
			lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		else if (degrees >= 135 && degrees < 225)
		{
			lock = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
		else if (degrees >= 225 && degrees < 315)
		{
			lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else
		{
			// Covers 315 to 359 and 0 to 44, so 350 and 10 both give portrait and small wobble
			// around upright does not change the lock.
			lock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		if (lock != lastLock)
		{
			lastLock = lock;
			onOrientationLock(lock);
		}
	}
}
