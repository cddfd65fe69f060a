/*
 * Stand-in for the old ad SDK's DfpAdView (the outside ad service is not part of this build): a
 * plain view of the asked banner size that stays empty; loadAd only keeps the request.
 */
package com.google.ads.doubleclick;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends View {

    private final AdSize adSize;
    private final String adUnitId;
    private AdRequest request;

    public DfpAdView(final Activity activity, final AdSize adSize, final String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Only keeps the request: the real DfpAdView fetches and shows an ad, while this view stays an
     * empty dark gray box.
     */
    public void loadAd(final AdRequest adRequest) {
        this.request = adRequest;
    }

    public void destroy() {
        this.request = null;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(adSize.getWidth(), widthMeasureSpec),
                resolveSize(adSize.getHeight(), heightMeasureSpec));
    }
}
