/*
 * Click handler for a controls button: it first runs the controls view's shared button-click
 * handling, then asks the controls' listener, when one is set, to exit full screen.
 */
package com.ixletor.rogers.raptv.vstb;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final PKPlayerControlsView controls;
    ForwardClickListener(PKPlayerControlsView playerControlsView) {
        controls = playerControlsView;
    }

    @Override
    public final void onClick(View v) {
        // Let the controls handle the click:
        PKPlayerControlsView.handleButtonClick(controls);

        // Notify the listener:
        if (controls.listener != null) {
            controls.listener.exitFullScreen();
        }
    }
}
