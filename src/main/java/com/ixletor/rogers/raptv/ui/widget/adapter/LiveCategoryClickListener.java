/*
 * Opens the clicked live-category item. App stub content with a link shows an interstitial screen
 * through RCLinkManager. A stub without a link does nothing. Any other content starts
 * LiveContentDetailsActivity with the content in the "content" extra.
 */
package com.ixletor.rogers.raptv.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.model.AppStubContent;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.activity.LiveContentDetailsActivity;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

final class LiveCategoryClickListener implements View.OnClickListener {

    final LiveCategoryPagerAdapter pagerAdapter;
    final BaseContent content;
    /**
     * For app stubs this must be a FragmentActivity, since onClick casts it to get the fragment
     * manager.
     */
    final Context context;

    LiveCategoryClickListener(LiveCategoryPagerAdapter pagerAdapter, BaseContent content, Context context) {
        this.pagerAdapter = pagerAdapter;
        this.content = content;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        if (content.getContentType() == ContentType.APP_STUB) {
            RCLink link = ((AppStubContent) content).getLink();
            if (link != null) {
                RCLinkManager.showInterstitialScreen(((FragmentActivity) context).getSupportFragmentManager(), link);
            }
        } else {
            Intent intent = new Intent(context.getApplicationContext(), LiveContentDetailsActivity.class);
            intent.putExtra("content", content);
            // SINGLE_TOP reuses the details activity if it is already on top, and REORDER_TO_FRONT
            // brings an existing instance forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }
}
