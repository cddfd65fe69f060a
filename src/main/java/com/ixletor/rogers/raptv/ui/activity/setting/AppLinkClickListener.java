/*
 * Handles a tap on a more-apps card. The card's tag holds the link. If the link's app is
 * installed, the link is launched directly; otherwise the app store page for it is opened.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import com.ixletor.rogers.raptv.ui.widget.CardData;
import com.ixletor.rogers.raptv.ui.widget.adapter.SettingsItemListener;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

final class AppLinkClickListener implements SettingsItemListener
{
	final PreferenceActivity activity;

    AppLinkClickListener(PreferenceActivity activity) { this.activity = activity; }

	@Override
	public final void onItemClick(CardData data)
    {

    	// The tag is set by LinksUpdatedRunnable, and a card whose tag is null is ignored.
    	RCLink link = (RCLink) data.getTag();
		if (link != null)
        {
            if(RCLinkManager.isLinkInstalled(activity, link))
            {
                RCLinkManager.launchLink(activity, link, null);
            }
            else
            {
                RCLinkManager.launchAppStore(activity, link);
            }
		}
	}
}
