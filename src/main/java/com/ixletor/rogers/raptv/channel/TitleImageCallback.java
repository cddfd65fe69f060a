package com.ixletor.rogers.raptv.channel;

import android.graphics.Bitmap;

import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

/**
 * The title image loading callback to handle the image loading completed event.
 */
final class TitleImageCallback implements ImageLoadCallback {

	/**
	 * The owner activity.
	 */
	final ChannelDetailsActivity activity;

	/**
	 * The constructor method.
	 * 
	 * @param activity
	 *            The owner activity.
	 */
	TitleImageCallback(ChannelDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap) {
		// A null bitmap leaves the title without an image.
		if (bitmap != null) {
			// The loader may call back on another thread, so the drawable is set on the UI thread.
			activity.runOnUiThread(new TitleImageRunnable(this, bitmap));
		}
	}

}
