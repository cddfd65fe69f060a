package com.ixletor.rogers.raptv.channel;

import android.graphics.Bitmap;

import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;

/**
 * The image loading callback to set a image to the brand background.
 */
final class BrandBackgroundCallback implements ImageLoadCallback {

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
	BrandBackgroundCallback(ChannelDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap) {
		// A null bitmap means loading failed, and the current background is kept.
		if (bitmap != null) {
			// The loader may call back on another thread, so the view is only changed on the UI
			// thread.
			activity.runOnUiThread(new BrandBackgroundRunnable(this, bitmap));
		}

	}

}
