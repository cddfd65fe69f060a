package com.ixletor.rogers.raptv.channel;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.ChannelDetailRequest;
import com.ixletor.rogers.raptv.common.BannerAd;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.gridview.GridDisplayActivity;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.ContainerChannel;
import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel detail list activity
 */
public class ChannelDetailsActivity extends GridDisplayActivity {

	/**
	 * The channel detail related information.
	 */
	private ContainerChannel channel;

	/**
	 * The open video service request executor.
	 */
	private final RequestExecutor openVideoService = new RequestExecutor();

	/**
	 * The channel title text view.
	 */
	TextView titleView;

	/**
	 * The brand background image view.
	 */
	ImageView brandBackground;

	/**
	 * The hard-coded string enumeration for intent extra to avoid from human
	 * manual writing.
	 */
	public static enum IntentExtra {
		/**
		 * The channel extra
		 */
		CHANNEL;
	}

	/**
	 * The ad banner object.
	 */
	BannerAd bannerAd;

	/**
	 * The title image load callback.
	 */
	ImageLoadCallback titleImageCallback;

	/**
	 * The brand image load callback.
	 */
	ImageLoadCallback brandImageCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.content_details_action_bar_custom_title_view);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.show();
		View view = actionBar.getCustomView();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.label_channels);
		ImageView home = (ImageView) view.findViewById(R.id.home);
		home.setOnClickListener(new HomeClickListener(this));
		ImageView label = (ImageView) view.findViewById(R.id.logo);
		label.setOnClickListener(new LogoClickListener(this));
		// The activity logo is only looked up above API level 11; any failure leaves the layout's
		// own logo in place.
		if (Build.VERSION.SDK_INT > 11) {
			try {
				label.setImageDrawable(this.getPackageManager()
						.getActivityLogo(this.getComponentName()));
			} catch (Exception e) {
			}
		}

		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_channel_details);
		brandBackground = (ImageView) findViewById(R.id.brand_background);
		titleView = (TextView) findViewById(R.id.title_line1);
		// The channel extra is required: a missing one makes the next line throw.
		channel = (ContainerChannel) getIntent().getSerializableExtra(
				IntentExtra.CHANNEL.name());
		titleView.setText(channel.getTitleName());
		brandImageCallback = new BrandBackgroundCallback(this);
		titleImageCallback = new TitleImageCallback(this);
		final ContainerChannel containerItem = channel;
		// The overlay stays visible until ChannelResponseCallback hides it on success or failure.
		getProgressOverlay().setVisible(true);
		openVideoService.execute(
				new ChannelDetailRequest(channel.getChannelId()),
				new ChannelResponseCallback(this, containerItem));
	}

	/*
	 * The instance state is intentionally not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixletor.rogers.raptv.gridview.GridDisplayActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (bannerAd != null) {
			bannerAd.releaseAd();
		}
		super.onDestroy();
	}

	/**
	 * Add a content at the specific position.
	 * 
	 * @param currentData
	 *            The current list data.
	 * @param content
	 *            The new inserted content item.
	 * @param insertIndex
	 *            The insert index. It is original position, start with 0.
	 * @return The new list data.
	 */
	static List addContentAt(List<BaseContent> currentData,
			ContainerChannel content, int insertIndex) {
		// Negative indices are rejected; any index past the end appends instead of throwing.
		if (insertIndex < 0) {
			throw new RuntimeException(
					"ChannelDetailsActivity.addAContentAt: the position index should not be less than 0!");
		}
		// Returns a new list and never changes currentData, so an unmodifiable list may be passed
		// in.
		List resultlist = new ArrayList();
		resultlist.addAll(currentData);
		// For example, with 5 items an index of 9 gives position 5, the end of the list.
		if (insertIndex > currentData.size() - 1)// append at the end
		{
			resultlist.add(content);
		} else {
			// Copies the items before insertIndex, then the new content, then the rest, so the
			// content ends up at exactly insertIndex.
			List _list = new ArrayList();
			for (int i = 0; i < insertIndex; i++) {
				_list.add(resultlist.get(i));
			}
			// hit, add it now
			_list.add(content);
			for (int i = insertIndex; i < resultlist.size(); i++) {
				_list.add(resultlist.get(i));
			}
			resultlist = _list;
		}
		return resultlist;
	}

	/**
	 * Populate the channel with the special index.
	 * 
	 * @param tempChannel
	 *            The temporary channel for display.
	 * @param index
	 *            The channel index in ChannelConfig. class. It starts from 0.
	 */
	static void populateChannel(BaseContent tempChannel, int index) {
		// A negative index leaves tempChannel untouched.
		if (index < 0)
			return;
		ChannelConfig.getInstance();
		String channelName = ChannelConfig.getName(index);
		String channelVersionId = ChannelConfig.getVersion(index);
		String channelImageUrl = ChannelConfig.getImageUrl(index);
		// Without a version id the channel cannot be requested, so tempChannel is left
		// unpopulated.
		if (channelVersionId == null || channelVersionId.trim().isEmpty()) {
			AppLogger.d();
			return;
		}
		tempChannel.setTitle(channelName);
		tempChannel.setChannelId(channelVersionId);
		tempChannel.setSmallImageUrl(channelImageUrl);
		tempChannel.setContentType(ContentType.CONTAINER_CHANNEL);
	}

	@Override
	protected final PageViewEvent getPageViewEvent() {
		return PageViewEvent.CHANNEL_DETAILS;
	}

}
