package com.ixletor.rogers.raptv.vstb;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ControlsTouchListener implements View.OnTouchListener {
    final PKPlayerControlsView controls;
    final GestureDetector gestureDetector;

    ControlsTouchListener(PKPlayerControlsView playerControlsView, GestureDetector gestureDetector) {
        controls = playerControlsView;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Let the controls view detect gestures:
        gestureDetector.onTouchEvent(event);


        // Reset the inactivity timer, as there has been some movement:
        if (controls.listener != null) {
            controls.listener.resetInactivityTimer();
        }

        // Returning true consumes every touch, so views underneath get none.
        return true;
    }
}
