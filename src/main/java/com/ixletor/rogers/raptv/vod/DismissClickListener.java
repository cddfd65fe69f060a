/*
 * Dialog button handler that only closes the dialog it was clicked in; the stored activity is
 * never used.
 */
package com.ixletor.rogers.raptv.vod;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissClickListener(MainActivity activity) {this.activity = activity;}

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
