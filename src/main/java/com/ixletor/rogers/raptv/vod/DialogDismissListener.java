/*
 * Button handler that dismisses the dialog it was clicked in, whatever button id is passed.
 */
package com.ixletor.rogers.raptv.vod;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
