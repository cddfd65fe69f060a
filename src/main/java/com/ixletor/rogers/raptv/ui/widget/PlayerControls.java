package com.ixletor.rogers.raptv.ui.widget;

/**
 * Shows and hides the player controls.
 */
public interface PlayerControls {
	/**
	 * Callers must implement both onFullScreenEntered and onFullScreenExited.
	 */
	void onFullScreenEntered();
	void onFullScreenExited();
}
