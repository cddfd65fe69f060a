/*
 * Passes link updates to the attached more-apps activity on its UI thread: a full update posts the
 * list and an error posts a clear. Other statuses, and updates that arrive with no activity
 * attached, are dropped.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import com.prilano.zeus.RCCode;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import java.util.List;

/**
 * Receives the link manager's updates and hands them to the attached more-apps screen on its UI
 * thread.
 */
final class MoreAppController implements RCLinkManager.RCLinkUpdateListener {
	/**
	 * The activity to notify; null once detached
	 */
	private volatile MoreAppPreferenceActivity activity;

	@Override
	public final void onLinksUpdated(List<RCLink> links, int updatedCount, RCCode code, RCLinkManager.UpdateStatus status) {
		// Read once, so a detach on another thread between the check and the use cannot null it
		// midway.
		MoreAppPreferenceActivity act = activity;
		if (act != null && status == RCLinkManager.UpdateStatus.ALL_UPDATED) {
			act.runOnUiThread(new MoreAppListRunnable(this, act, links));
		} else if (act != null && status == RCLinkManager.UpdateStatus.ERROR) {
			act.runOnUiThread(new MoreAppClearRunnable(this, act));
		}
	}

	final void attach(MoreAppPreferenceActivity activity) {
		this.activity = activity;
	}

	final void detach() {
		this.activity = null;
	}
}
