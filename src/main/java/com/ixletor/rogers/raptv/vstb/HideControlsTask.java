/*
 * Timer task that posts a HideControlsRunnable to the controls view, so the hiding runs on the
 * view's UI thread rather than the timer thread.
 */
package com.ixletor.rogers.raptv.vstb;

import java.util.TimerTask;

final class HideControlsTask extends TimerTask {
    final PKPlayerControlsView controlsView;

    HideControlsTask(PKPlayerControlsView v) { super(); controlsView = v; }

    @Override
    public final void run() { controlsView.post(new HideControlsRunnable(this)); }
}
