/*
 * A FrameLayout that hosts one DFP banner at a time. loadAd builds the ad unit path from the
 * device type and an optional content name, puts player data and a debug test flag into network
 * extras, then destroys any previous ad view and adds a freshly loaded one sized from dimension
 * resources. releaseAd destroys the banner without adding a new one. The adView field is the only
 * state, and each load or release destroys the old view before dropping it.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.doubleclick.DfpExtras;
import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;

import java.util.Map;

public class BannerAd extends FrameLayout
{
	/**
	 * The banner currently shown, or null before the first load and after releaseAd.
	 */
	private DfpAdView adView;

	public BannerAd(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
	}
	
	public BannerAd(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}
	
	public BannerAd(Context c)
	{
		super(c);
	}
	
	public final void loadAd(Activity activity, String contentName, Map<String, Object> playerData)
	{
        final int dfpWidth = activity.getResources().getDimensionPixelSize(R.dimen.ad_banner_width);
        final int dfpHeight = activity.getResources().getDimensionPixelSize(R.dimen.ad_banner_height);
        
    	String adUnitId = null;
        
        // Tablets and phones get separate ad unit branches, so a tablet path ends in
        // "/androidtablet" before any content segment is added.
        if (AppHolder.app.isTablet())
        {
        	adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/androidtablet";
        }
        else
        {
        	adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT" + "/androidmobile";
        }
        
        // Spaces become underscores and ampersands become "amp", so "Tom & Jerry" gives the path
        // segment "Tom_amp_Jerry". The escaped "&amp;" form is replaced before the bare "&" so it
        // does not end up as "ampamp;".
        if (contentName != null)
        {
        	contentName = contentName.replace(' ', '_');
        	contentName = contentName.replace("&amp;", "amp");
        	contentName = contentName.replace("&", "amp");
        	adUnitId += "/" + contentName;
        }

        // Player data, when present, becomes the extras of the request; with null the extras start
        // empty.
        final DfpExtras extras = new DfpExtras();
        
        if (playerData != null)
        {
        	extras.setExtras(playerData);
        }        
        
        AppConfiguration.getInstance();
        if (AppConfiguration.getDefaultConfiguration().isDebugMode())
        {
        	// Added after the player data so the debug flag ends up in the same extras as the
        	// player values.
        	extras.addExtra("test", "yes");
        }
        
        AdRequest req = new AdRequest();
        req.setNetworkExtras(extras);
        
        // The old view is destroyed and then detached, so a reload never leaves two banners in the
        // layout.
        if (adView != null)
        {
        	adView.destroy();
        	
        	removeView(adView);
        }
        
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        
        // The ad unit id and size are given to the constructor, so each call builds a new view
        // instead of reusing the old one.
        this.adView = new DfpAdView(activity, new AdSize(dfpWidth, dfpHeight), adUnitId);
        this.adView.setLayoutParams(layoutParams);
        this.adView.loadAd(req);
        addView(this.adView);
	}

	/**
	 * Destroys the ad and removes it from the layout; a later loadAd call just creates a new
	 * view.
	 */
	public final void releaseAd()
	{
		if (this.adView != null)
		{
			this.adView.destroy();
			removeView(this.adView);
			this.adView = null;
		}
	}
}
