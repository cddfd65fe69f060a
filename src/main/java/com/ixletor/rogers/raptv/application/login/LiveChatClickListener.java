/*
 * Handles the live chat button on the login failure dialog. It first reports failure to the
 * original listener, then opens the session's live chat URL in any app that can view it.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

final class LiveChatClickListener implements DialogInterface.OnClickListener {
	final ShowLiveChatDialogTask task;

	LiveChatClickListener(ShowLiveChatDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.task.listener != null) {
			this.task.listener.onFailure();
		}
		String liveChatUrl = SignInManager.getSession().getLiveChatUrl();
		// A null or empty URL skips the launch, but failure has already been reported.
		if (!StringUtils.isEmpty(liveChatUrl)) {
			Uri liveChatUri = Uri.parse(liveChatUrl);
			Intent liveChatIntent = new Intent(Intent.ACTION_VIEW,
					liveChatUri);
			try {
				this.task.context.startActivity(liveChatIntent);
			} catch (ActivityNotFoundException e) {
				// No app can view the link.
			}
		}
	}

}
