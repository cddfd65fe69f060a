/*
 * Callback for the wireless-number dialog's re-enter button, receiving the shown dialog.
 */
package com.prilano.zeus;

import android.app.Dialog;

interface RCNRWNDialogListener {

    void onReEnterWirelessNumber(Dialog dialog);
}
