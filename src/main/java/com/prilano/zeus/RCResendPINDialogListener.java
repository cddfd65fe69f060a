package com.prilano.zeus;

/**
 * This class represents a callback for resending PIN.
 */
interface RCResendPINDialogListener {
    /**
     * This callback is called when user clicks Resend PIN
     *
     */
    void onPINResend ();

    /**
     * This callback is called when user clicks re-enter wireless number.
     *
     */
    void onReEnterWirelessNumber ();
}
