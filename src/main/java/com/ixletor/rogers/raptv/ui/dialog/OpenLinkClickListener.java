/*
 * Button handler for the password prompt that opens the session's help URL in whatever app handles
 * ACTION_VIEW for it. The owning dialog's context starts the activity.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

import com.ixletor.rogers.raptv.application.login.SignInManager;

final class OpenLinkClickListener implements DialogInterface.OnClickListener {

    final PasswordPromptDialog owner;

    OpenLinkClickListener(PasswordPromptDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String link = SignInManager.getSession().getHelpUrl();
        // isEmpty covers both null and the empty string, so a session without a help URL sends no
        // intent.
        if (!StringUtils.isEmpty(link)) {
            // Open with Browser
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                owner.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can view the link, so the click just closes the dialog.
            }
        }
    }
}
