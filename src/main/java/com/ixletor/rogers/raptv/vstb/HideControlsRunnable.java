/*
 * Hides the player controls on the view's thread: it clears controlsVisible and then calls
 * updateControls to apply the new flag.
 */
package com.ixletor.rogers.raptv.vstb;

final class HideControlsRunnable implements Runnable {
    final HideControlsTask timerTask;

    HideControlsRunnable(HideControlsTask task) { timerTask = task; }

    @Override
    public final void run() {
        timerTask.controlsView.controlsVisible = false;
        timerTask.controlsView.updateControls();
    }
}
