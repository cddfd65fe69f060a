package com.ixletor.rogers.raptv.menu;

/** The runnable to refresh the sign in item from the UI thread. */
final class UiThreadRunnable implements Runnable {
	UiThreadRunnable(UiThreadCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the UI thread, reaching the controller through the callback's owner.
		this.owner.owner.refreshSignInItem();
	}

	final UiThreadCallback owner;
}
