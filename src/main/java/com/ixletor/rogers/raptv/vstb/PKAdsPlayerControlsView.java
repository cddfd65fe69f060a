/*
 * Overlay for ad playback that switches between a buffering spinner and a controls row, and shows
 * a countdown text worked out from the stored duration and the played time.
 */
package com.ixletor.rogers.raptv.vstb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;

/**
 * This class is used to give a view for VSTB controls.
 */
public class PKAdsPlayerControlsView extends RelativeLayout {
	private ProgressBar bufferingProgress;
	private LinearLayout controls;
	private TextView countdown;
	private boolean buffering = false;
	private long duration = 0;

	PKAdsPlayerControlsView(Context ctx) {
		super(ctx);
		LayoutInflater layoutInflater = LayoutInflater.from(ctx);

		layoutInflater.inflate(R.layout.pk_ads_player_controls, this, true);

		bufferingProgress = (ProgressBar) findViewById(R.id.buffering_progress);
		controls = (LinearLayout) findViewById(R.id.ads_player_controls);
		countdown = (TextView) findViewById(R.id.ads_player_countdown);
	}

	/**
	 * The text shows the whole seconds left, truncated: a duration of 30000 and a played time of
	 * 12500 leave 17500, shown as 17. When no time is left, or before any positive duration has
	 * been set, the text is cleared.
	 */
	public void setPlayedTime(final long playedTime) {
		long timeLeft = duration - playedTime;
		String text = "";
		if (timeLeft > 0) {
			long seconds = timeLeft / 1000;
			text = getContext().getString(R.string.label_resume_in, String.valueOf(seconds));
		}

		countdown.setText(text);
	}

	public void setDuration(long duration) {
		// Non-positive durations are ignored, so the last positive value stays in place.
		if (duration > 0) {
			this.duration = duration;
		}
	}

	public void setBuffering(final boolean buffering) {
		this.buffering = buffering;
		if (this.buffering) {
			bufferingProgress.setVisibility(View.VISIBLE);
			controls.setVisibility(View.GONE);
		} else {
			bufferingProgress.setVisibility(View.GONE);
			controls.setVisibility(View.VISIBLE);
		}
	}
}
