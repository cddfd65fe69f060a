package com.ixletor.rogers.raptv.ui.widget;

/**
 * Shows and hides the player controls.
 */
public interface PlayerControls {
	/**
	 * Callers must implement both show2 and hide2.
	 */
	void show2();
	void hide2();
}
