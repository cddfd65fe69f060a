/*
 * Handles a dialog button press: it closes the dialog, then opens the stored url with an
 * ACTION_VIEW intent started from RogersLaunchActivity.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixletor.rogers.raptv.debug.AppLogger;

final class ExternalLinkListener implements DialogInterface.OnClickListener {
    final RogersLaunchActivity activity;
    final String url;
    
    ExternalLinkListener(RogersLaunchActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled before the intent is built, so it closes even if the url cannot
        // be opened.
        dialog.cancel();
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Exception e) {
            // Any failure, such as no app handling the url, is logged and swallowed.
            AppLogger.e();
        }
    }
}
