/*
 * Calling setVisible(true) creates a fresh ProgressBar whenever none exists or the old one has
 * lost its parent, and adds it centred to android.R.id.content. Every call then switches the bar
 * between VISIBLE and GONE.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;

/**
 * A progress spinner shown centred over an activity's content while something loads. It is added
 * to the content frame when first shown, and again after setContentView has cleared that frame.
 */
public final class ProgressOverlay {

	private final Activity activity;

	private ProgressBar progressBar;

	public ProgressOverlay(Activity activity) {
		this.activity = activity;
	}

	public void setVisible(boolean visible) {
		// getParent() is null once setContentView has replaced the frame's children, so a new bar
		// is added rather than showing a detached one.
		if (visible && (progressBar == null || progressBar.getParent() == null)) {
			progressBar = new ProgressBar(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					activity.getResources().getDimensionPixelSize(R.dimen.progress_bar_width),
					activity.getResources().getDimensionPixelSize(R.dimen.progress_bar_height), Gravity.CENTER);
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar, params);
		}
		// Hiding before any show leaves progressBar null and does nothing. GONE is used so a
		// hidden bar takes up no space.
		if (progressBar != null) {
			progressBar.setVisibility(visible ? ProgressBar.VISIBLE : ProgressBar.GONE);
		}
	}
}
