package com.ixletor.rogers.raptv.menu;

import com.ixletor.rogers.raptv.application.login.LoginListener2;

/** Callback that forwards a successful result to the UI thread. */
final class UiThreadCallback implements LoginListener2 {
	UiThreadCallback(OptionsMenuController owner) {
		this.owner = owner;
	}

	@Override
	public final void onSuccess() {
		// Execute on the UI thread
		this.owner.activity.runOnUiThread(new UiThreadRunnable(this));
	}

	@Override
	public final void onFailure() {
		// Do nothing
	}

	final OptionsMenuController owner;
}
