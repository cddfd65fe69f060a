package com.ixletor.rogers.raptv.tabletsettings;

/**
 * This is called whenever there are no more apps available.
 */
final class MoreAppClearRunnable implements Runnable {
	/**
	 * The controller that owns the activity that is receiving this notification
	 */
	final MoreAppController owner;
	/**
	 * The activity we're notifying
	 */
	final MoreAppPreferenceActivity activity;

	MoreAppClearRunnable(MoreAppController ctrl, MoreAppPreferenceActivity act) {
		this.owner = ctrl;
		this.activity = act;
	}

	@Override
	public final void run() {
		// Passing null to displayLinks is how this runnable signals that no apps are available.
		activity.displayLinks(null);
	}
}
