/*
 * Callback that takes a new text value as a single string.
 */
package com.prilano.zeus;

interface RCTextChangeListener {
	
	void onTextChange(String strText);
}
