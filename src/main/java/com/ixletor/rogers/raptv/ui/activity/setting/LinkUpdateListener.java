/*
 * Relays link-update results from RCLinkManager to a PreferenceActivity held through a weak
 * reference, so a destroyed activity is not kept reachable. ALL_UPDATED posts LinksUpdatedRunnable
 * onto the activity's UI thread, and ERROR posts LinksErrorRunnable there.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.prilano.zeus.RCCode;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import java.lang.ref.WeakReference;
import java.util.List;

final class LinkUpdateListener implements RCLinkManager.RCLinkUpdateListener
{
    private WeakReference<PreferenceActivity> weakActivity;
    
	@Override
    public final synchronized void onLinksUpdated(List<RCLink> links, int updatedCount, RCCode code, RCLinkManager.UpdateStatus status)
    
	{
		final PreferenceActivity activity = weakActivity.get();
		// Any other status is ignored, and so is any update that arrives after detachActivity has
		// cleared the reference.
		if(activity != null && status ==  RCLinkManager.UpdateStatus.ALL_UPDATED)
        {
			activity.runOnUiThread(new LinksUpdatedRunnable(this, activity, links));
		}
		else if(activity != null && status ==  RCLinkManager.UpdateStatus.ERROR)
        {
			activity.runOnUiThread(new LinksErrorRunnable(this, activity));
		}
	}
	
	public final void attachActivity(PreferenceActivity activity)
    {
		weakActivity = new WeakReference<PreferenceActivity>(activity);
	}
	
	public final void detachActivity()
    {
		// The reference is replaced with an empty one so that later callbacks get a null activity
		// and do nothing.
		weakActivity = new WeakReference<PreferenceActivity>(null);
	}
}
