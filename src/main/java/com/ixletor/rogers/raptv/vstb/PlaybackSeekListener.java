/*
 * Links the playback seek bar to the controls view. Touching the bar cancels auto-hide and sets
 * seekLocked, dragging only updates the time label, and releasing clears the lock, re-arms the
 * hide and sends the final progress to the controls listener.
 */
package com.ixletor.rogers.raptv.vstb;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PKPlayerControlsView controlsView;

	PlaybackSeekListener(PKPlayerControlsView view) {
		this.controlsView = view;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.controlsView.cancelHide();
		this.controlsView.seekLocked = true;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Only touch-driven changes update the label; progress that code sets on the bar leaves it
		// alone.
		if (fromTouch) {
			this.controlsView.fullscreenTimePlayed.setText(PKPlayerControlsView.formatTime(progress));
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.controlsView.seekLocked = false;
		this.controlsView.scheduleHide();
		PlayerControlsListener listener = this.controlsView.listener;
		// The seek is sent once, on release, rather than on each drag step; with no listener it is
		// dropped.
		if (listener != null) 
			listener.seekTo(seekBar.getProgress());
	}
}
