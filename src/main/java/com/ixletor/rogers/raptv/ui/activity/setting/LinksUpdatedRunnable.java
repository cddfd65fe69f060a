/*
 * Turns a freshly fetched list of links into cards in PreferenceActivity, on the UI thread. Each
 * link with a non-empty app name in the current language becomes a card. The card carries the
 * name, an icon, an open or install label, and the link itself as its tag, which
 * AppLinkClickListener later reads. The empty message shows when no card ends up in items, and the
 * adapter is told to redraw.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.ui.widget.CardData;
import com.prilano.zeus.RCImage;
import com.prilano.zeus.RCLanguage;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Locale;

final class LinksUpdatedRunnable implements Runnable
{
	final LinkUpdateListener listener;
	final PreferenceActivity activity;
	/**
	 * This is a raw list, and each element is cast to RCLink in run.
	 */
	final List links;

    LinksUpdatedRunnable(LinkUpdateListener listener, PreferenceActivity activity, List links)
	{
		this.listener = listener;
		this.activity = activity;
		this.links = links;
	}

    @Override
    public final void run()
    {
		activity.progressBar.setVisibility(View.INVISIBLE);
		if(links != null && !links.isEmpty())
        {
			final AppConfiguration appConfiguration = AppConfiguration.getInstance();
			// Only Canadian French picks French names and images; every other locale uses English.
			final RCLanguage language =  appConfiguration.getLocale() == Locale.CANADA_FRENCH ? RCLanguage.French : RCLanguage.English;
			for(Object next : links)
            {
                RCLink link = (RCLink)next;
				final String appName = link.getAppName(language);
				// Links with no name in the chosen language are skipped, so the list can end up
				// empty even when links arrived.
				if(!StringUtils.isEmpty(appName))
                {
					final CardData item = new CardData();
					item.setTitle(appName);
					RCImage appIcon = link.getIcon();
					// Starting from the placeholder means a link without an icon still shows an
					// image.
					Drawable posterImage = activity.getResources().getDrawable(R.drawable.ic_more_app_place_holder);
					if(appIcon != null)
                    {
						if(appIcon.getImage(language) != null)
                        {
							posterImage = new BitmapDrawable(activity.getResources(), appIcon.getImage(language));
						}

						if(posterImage == null)
                        {
							posterImage = new BitmapDrawable(activity.getResources(), appIcon.getImage(RCLanguage.English));
						}
					}
					item.setIcon(posterImage);
					// This is the same installed check that AppLinkClickListener uses, so the
					// label matches what a tap will do.
					if(RCLinkManager.isLinkInstalled(activity, link))
                    {
						item.setState(R.string.rogers_app_open);
					}
					else
                    {
						item.setState(R.string.rogers_app_install);
					}
					
					item.setTag(link);
					activity.items.add(item);
				}
			}
			// Cards are appended to the existing items without clearing them first, so a second
			// successful update adds its cards again.
			activity.emptyView.setVisibility( activity.items.isEmpty() ? View.VISIBLE : View.GONE);
			activity.adapter.notifyDataSetChanged();
		}
		else
        {
			activity.emptyView.setVisibility(View.VISIBLE);
		}

	}
}
