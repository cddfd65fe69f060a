/*
 * Receives which button closed an RCSimpleDialog: true for OK.
 */
package com.prilano.zeus;

interface RCSimpleDialogListener {
	
	void onButtonClicked(boolean bOk);
}
