/*
 * Receives the confirmed phone number, with separators stripped.
 */
package com.prilano.zeus;

interface RCVerifyPhoneDialogListener {
	
	void onPhoneVerified(String strPhoneNumber);
}
