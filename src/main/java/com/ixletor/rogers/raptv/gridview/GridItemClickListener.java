/*
 * Turns a click on a grid item into navigation from the owning GridDisplayActivity. The content
 * type picks a details screen and the content goes into the Intent extras. For app stubs, an
 * interstitial is shown through the activity's fragment manager instead. An activity is started at
 * the end only when a branch built an intent.
 */
package com.ixletor.rogers.raptv.gridview;

import android.content.Intent;

import com.ixletor.rogers.raptv.channel.ChannelDetailsActivity;
import com.ixletor.rogers.raptv.model.AppStubContent;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.activity.LiveContentDetailsActivity;
import com.ixletor.rogers.raptv.ui.activity.OnDemandContentDetailsActivity;
import com.ixletor.rogers.raptv.ui.widget.browseview.ContentClickListener;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

/** A listener to handle clicks on grid items. */
final class GridItemClickListener implements ContentClickListener {
	GridItemClickListener(GridDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContentClicked(BaseContent content) {
		Intent intent = null;

		// Java matches case labels wherever they sit, so CONTAINER_LIVE_SHOW and ASSET_LIVE still
		// reach the live screen even though default comes before them. Every type not listed goes
		// to the on-demand screen.
		switch (content.getContentType()) {
		case CONTAINER_CHANNEL:
			intent = new Intent(this.activity, ChannelDetailsActivity.class);
			intent.putExtra(ChannelDetailsActivity.IntentExtra.CHANNEL.name(), content);
			// When the current screen is itself a channel details screen, it is finished before
			// the new one starts, so channel screens do not pile up on the back stack.
			if (this.activity instanceof ChannelDetailsActivity) {
				// Close the current channel details screen
				this.activity.finish();
			}
			break;
		default:
			intent = new Intent(this.activity, OnDemandContentDetailsActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("channel_logo", content.getChannelSmallImageUrl());
			// REORDER_TO_FRONT brings an existing details activity forward instead of creating
			// another one, and SINGLE_TOP reuses it if it is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		case CONTAINER_LIVE_SHOW:
		case ASSET_LIVE:
			intent = new Intent(this.activity, LiveContentDetailsActivity.class);
			intent.putExtra("content", content);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		case APP_STUB:
			// The cast relies on APP_STUB content always being an AppStubContent; any other class
			// here throws ClassCastException.
			AppStubContent appStubContent = (AppStubContent)content;
			RCLink actionLink = appStubContent.getLink();
			if (actionLink != null) {
				RCLinkManager.showInterstitialScreen(this.activity.getSupportFragmentManager(), actionLink);
			}
			break;
		}

		// The intent stays null only in the APP_STUB branch, where the interstitial replaces
		// starting an activity.
		if (intent != null) {
			this.activity.startActivity(intent);
		}
	}

	private final GridDisplayActivity activity;
}
