package com.ixletor.rogers.raptv.channel;

import android.content.Context;

import com.ixletor.rogers.raptv.ui.widget.adapter.PagedBrowseAdapter;
import com.ixletor.rogers.raptv.ui.widget.browseview.BrowsePageView;
import com.ixletor.rogers.raptv.ui.widget.browseview.DefaultBrowsePageView;

import java.util.List;

/**
 * The adapter which is used by the channel list view to create channel browse
 * page views.
 */
final class ChannelBrowseAdapter extends PagedBrowseAdapter {
	/**
	 * The owner activity instance.
	 */
	final ChannelDetailsActivity activity;

	/**
	 * The constructor method.
	 * 
	 * @param activity
	 *            The owner activity instance.
	 * @param context
	 *            The context object.
	 * @param data
	 *            The contents for all the channel list views.
	 */
	ChannelBrowseAdapter(final ChannelDetailsActivity activity,
			Context context, List data) {
		// The data list is handed to the paged adapter as given.
		super(context, data);
		this.activity = activity;
	}

	@Override
	public final BrowsePageView createPageView(Context context) {
		DefaultBrowsePageView view = new DefaultBrowsePageView(context);
		// Channel names are hidden because every item here belongs to the same channel.
		view.setShowChannelName(false);
		// Item clicks go to the activity's shared content click listener.
		view.setClickListener(activity.getContentClickListener());
		return view;
	}

}
