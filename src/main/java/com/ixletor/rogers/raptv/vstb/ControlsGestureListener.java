/*
 * Toggles the player controls on a confirmed single tap: it flips the controls view's visibility
 * flag, has the view redraw from it, then schedules the next automatic hide.
 */
package com.ixletor.rogers.raptv.vstb;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ControlsGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PKPlayerControlsView controls;
    ControlsGestureListener(PKPlayerControlsView playerControlsView) {
        controls = playerControlsView;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        controls.controlsVisible = !controls.controlsVisible;
        controls.updateControls();
        controls.scheduleHide();
        // Returning true marks the tap as consumed.
        return true;
    }
}
