/*
 * Closes the dialog whose button was clicked by calling dismiss on the DialogInterface passed in,
 * whichever button it was.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final PasswordPromptDialog owner;

    DismissClickListener(PasswordPromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
