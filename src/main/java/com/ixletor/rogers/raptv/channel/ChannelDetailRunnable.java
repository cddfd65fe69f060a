/*
 * Runs on the UI thread once a channel detail response arrives and fills the
 * ChannelDetailsActivity screen from it. It hides the progress overlay, requests the small title
 * image and the brand background image, and builds the content list with a companion channel
 * inserted at a fixed position. It then attaches a paged adapter to the content list view and
 * loads a banner ad targeted by the channel name. It depends on the activity's titleView,
 * brandBackground and both image callbacks, which onCreate sets before the request is sent.
 */
package com.ixletor.rogers.raptv.channel;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.BannerAd;
import com.ixletor.rogers.raptv.common.DeviceProfile;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.ContainerChannel;
import com.ixletor.rogers.raptv.modelactions.ChannelDetail;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;
import com.ixletor.rogers.raptv.ui.widget.adapter.PagedBrowseAdapter;
import com.ixletor.vstb.exposed.images.ScalingMode;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The runnable which is executed in the UI thread after receiving a open video
 * service successful response and handle the channel detail result.
 */
final class ChannelDetailRunnable implements Runnable {

	/**
	 * The callback instance.
	 */
	final ChannelResponseCallback owner;

	/**
	 * The open video service response.
	 */
	final RTContentList response;

	/**
	 * The constructor method.
	 * 
	 * @param owner
	 *            The callback instance.
	 * @param response
	 *            The open video service response.
	 */
	ChannelDetailRunnable(ChannelResponseCallback owner,
			RTContentList response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public final void run() {
		ChannelDetailsActivity activity = owner.activity;
		ChannelDetail detailResponse = (ChannelDetail) response;
		activity.getProgressOverlay().setVisible(false);
		String smallTitleImage = detailResponse.getChannelSmallImageUrl();

		// update the title image
		if (!StringUtils.isEmpty(smallTitleImage)) {
			// Sizes the title image at a 16:9 ratio of the thumbnail height; a height of 90 gives
			// a width of (int)(90 * 1.7777778f) = 160.
			float ratio = 1.7777778f;
			int imageHeight = activity.getThumbnailHeight();
			int imageWidth = (int) (imageHeight * ratio);

			ImageRequestKey key1 = new ImageRequestKey(smallTitleImage,
					imageWidth, imageHeight, ScalingMode.MATCH_HEIGHT);
			// A bitmap returned right away is applied below; the passed callback applies a bitmap
			// it receives later by posting a TitleImageRunnable.
			Bitmap smallTitleBitmap = ImageLoader.loadImage(key1, true,
					activity.titleImageCallback);

			if (smallTitleBitmap != null) {
				activity.titleView.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(activity.getResources(),
								smallTitleBitmap), null, null, null);
			}
		}

		// update the background
		String imageURL = detailResponse.getChannelBrandImageUrl();
		if (!StringUtils.isEmpty(imageURL)) {
			// The background is requested at the full window size, read from the decor view.
			View decorView = activity.getWindow().getDecorView();
			int imageWidth = decorView.getWidth();
			int imageHeight = decorView.getHeight();
			ImageRequestKey key = new ImageRequestKey(imageURL, imageWidth,
					imageHeight, ScalingMode.MATCH_HEIGHT);

			Bitmap bitmap = ImageLoader.loadImage(key, false,
					activity.brandImageCallback);

			if (bitmap != null) {
				activity.brandBackground.setImageBitmap(bitmap);
			}
		}

		List<BaseContent> contentList = new ArrayList<BaseContent>();
		contentList.addAll(detailResponse.getContentList());
		// put the companion channel at a fixed position in the list
		ChannelConfig.getInstance();
		String remoteChannelName = detailResponse.getName();
		if (remoteChannelName != null) {
			ContainerChannel newInsertedContent = null;
			// Names are compared case-insensitively, and each known channel gets the other one
			// inserted: a response named "hbo canada" gets the index 1 entry, "TMN" gets index 0.
			if (remoteChannelName.toLowerCase().equals(
					ChannelConfig.getName(0).toLowerCase())) {
				// hbo
				newInsertedContent = new ContainerChannel();
				ChannelDetailsActivity.populateChannel(newInsertedContent, 1);
			} else if (remoteChannelName.toLowerCase().equals(
					ChannelConfig.getName(1).toLowerCase())) {
				// tmn
				newInsertedContent = new ContainerChannel();
				ChannelDetailsActivity.populateChannel(newInsertedContent, 0);
			} else
				newInsertedContent = null;

			// Any other name, or a config entry with an empty version, leaves the list unchanged,
			// apart from an entry with no fields set.
			if (newInsertedContent != null) {
				// get the desired position
				int insertAtPos;
				// With 20 items the entry lands at index 11 in horizontal layout or 9 otherwise;
				// with 5 items addContentAt appends it at the end.
				if (DeviceProfile.isHorizontalLayout()) {
					insertAtPos = 11;
				} else {
					insertAtPos = 9;
				}
				contentList = ChannelDetailsActivity.addContentAt(contentList,
						newInsertedContent, insertAtPos);
			}
		}

		// The adapter gets a read-only view, so mutating the list through it throws
		// UnsupportedOperationException.
		contentList = Collections.unmodifiableList(contentList);
		PagedBrowseAdapter adapter = new ChannelBrowseAdapter(activity,
				activity.getApplicationContext(), contentList);

		// Horizontal layout uses pages of 3 items, vertical of 6; the cast below must match the
		// list view class the layout provides.
		adapter.setPageSize(DeviceProfile.isHorizontalLayout() ? 3 : 6);
		if (DeviceProfile.isHorizontalLayout()) {
			((HListView) activity.getContentListView()).setAdapter(adapter);
		} else {
			((ListView) activity.getContentListView()).setAdapter(adapter);
		}

		String ImageBrandKeyValue = null;
		Map<String, Object> customTargetingAttributes = new HashMap<String, Object>();

		if (detailResponse != null) {
			ImageBrandKeyValue = detailResponse.getName();
		}
		if (!StringUtils.isEmpty(ImageBrandKeyValue)) {
			// The Brand targeting key is added only for a non-empty name, though loadAd still
			// receives the name as it is.
			customTargetingAttributes.put("Brand", ImageBrandKeyValue);
		}
		// Assigning bannerAd here is what lets onDestroy release the ad.
		activity.bannerAd = (BannerAd) activity.findViewById(R.id.banner_ad);

		activity.bannerAd.loadAd(activity, ImageBrandKeyValue,
				customTargetingAttributes);
	}

}
