package com.ixletor.rogers.raptv.vstb;

import android.view.View;

final class ControlsUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final PKPlayerControlsView controls;
    ControlsUiVisibilityListener(PKPlayerControlsView playerControlsView) {
        controls = playerControlsView;
    }

    /**
     * Bit 1 is View.SYSTEM_UI_FLAG_LOW_PROFILE; the XOR with the stored flags reacts only when
     * that bit changes.
     */
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Check if the low-profile flag changed:
        if (((controls.systemUiFlags ^ visibility) & 1) != 0) {
            // Controls are visible unless the low-profile flag is set:
            controls.controlsVisible = (visibility & 1) == 0;
            controls.updateControls();
            controls.scheduleHide();

        }
    }
}
