/*
 * Per-activity helper holding one AppCompatActivity and a spinner created on first demand; two
 * static methods set the orientation of any Activity. The spinner is added to the
 * android.R.id.content frame the first time it is shown and afterwards only toggled, so each
 * helper creates it at most once.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;

/**
 * Screen chores shared by the base activities: orientation, the loading indicator and the action
 * bar's home button.
 */
public final class ActivityHelper
{
	private final AppCompatActivity activity;

	private ProgressBar loading;

	public ActivityHelper(final AppCompatActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Tablets follow the sensor in landscape, phones in portrait.
	 */
	public static void applyOrientation(final Activity activity)
	{
		// The R.bool.is_tablet resource value is chosen for the device's configuration, so the
		// choice follows resource qualifiers, not a size check at run time.
		if (activity.getResources().getBoolean(R.bool.is_tablet))
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * @param orientation one of the ActivityInfo.SCREEN_ORIENTATION_ values
	 */
	public static void setOrientation(final Activity activity, final int orientation)
	{
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Shows or hides a spinner centred over the screen's content.
	 */
	public final void setLoadingVisible(final boolean visible)
	{
		if (this.loading == null)
		{
			// Hiding before anything was shown creates no view.
			if (!visible)
			{
				return;
			}
			this.loading = new ProgressBar(this.activity);
			this.loading.setIndeterminate(true);
			final ViewGroup content = (ViewGroup) this.activity.findViewById(android.R.id.content);
			// Layout params with Gravity.CENTER centre the spinner. Added as the last child, it
			// draws above the existing content.
			content.addView(this.loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		// GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
		this.loading.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void showLoading(final boolean visible)
	{
		setLoadingVisible(visible);
	}

	public final void setHomeEnabled(final boolean enabled)
	{
		final ActionBar bar = this.activity.getSupportActionBar();
		// An activity without a support action bar, such as one with a NoActionBar theme, is left
		// as it is.
		if (bar != null)
		{
			// Both flags together make the home icon clickable and show the up arrow.
			bar.setHomeButtonEnabled(enabled);
			bar.setDisplayHomeAsUpEnabled(enabled);
		}
	}
}
