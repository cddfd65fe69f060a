package com.ixletor.rogers.raptv.vstb;

/**
 * Listens for view changes in the controls.
 */

public interface ControlsVisibilityListener {
    /**
     * Called when the visibility of the controls changes.
     *
     * @param visible true if visible, false if not.
     */
    void onVisibilityChanged(boolean visible);
}
