/*
 * Closes the dialog whose button was clicked, skipping a null dialog; OptionsMenuController uses
 * it as the sign-out dialog's "no" button.
 */
package com.ixletor.rogers.raptv.menu;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final OptionsMenuController menu;

    DialogDismissListener(final OptionsMenuController omc) {
        this.menu = omc;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
