package com.ixletor.rogers.raptv.menu;

import android.content.DialogInterface;

import com.ixletor.rogers.raptv.application.login.SignInManager;

/** Logs a user out when the OK button has been clicked. */
final class SignOutConfirmListener implements DialogInterface.OnClickListener {
	SignOutConfirmListener(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Sign-out is done before the refresh so the item reflects the signed-out state.
		SignInManager.signOut();
		this.owner.refreshSignInItem();
	}

	final OptionsMenuController owner;
}
