/*
 * Scroll states with integer codes. findByCode maps a code to its state and returns null for any
 * code other than 0, 1 or 2.
 */
package com.ixletor.rogers.raptv.ui.widget;

public enum ScrollState {
	IDLE(0), SCROLL(1), FLING(2);

	private int code;

	private ScrollState(int code) {
		this.code = code;
	}
	
	public static ScrollState findByCode(int code) {
		for (ScrollState state : values()) {
			if (state.code == code)
				return state;
		}
		return null;
	}
}
