package com.ixletor.rogers.raptv.tabletsettings;

import java.util.List;

/**
 * This is called whenever new apps are available.
 */
final class MoreAppListRunnable implements Runnable {
	/**
	 * The controller that owns the activity that is receiving this notification
	 */
	final MoreAppController owner;
	/**
	 * The activity we're notifying
	 */
	final MoreAppPreferenceActivity activity;

	/**
	 * The apps available to this activity
	 */
	final List apps;

	MoreAppListRunnable(MoreAppController ctrl, MoreAppPreferenceActivity act, List appList) {
		this.owner = ctrl;
		this.activity = act;
		this.apps = appList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		// The raw list is passed on unchecked, which is why the unchecked warning is suppressed.
		activity.displayLinks(apps);
	}
}
