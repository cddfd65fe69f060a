package com.ixletor.rogers.raptv.channel;

import android.graphics.Bitmap;

/**
 * The runnable to set a bitmap to the brand background image view.
 */
final class BrandBackgroundRunnable implements Runnable {

	/**
	 * The callback instance.
	 */
	final BrandBackgroundCallback callback;

	/**
	 * The bitmap to set to the brand background image view..
	 */
	final Bitmap bitmap;

	/**
	 * The constructor method.
	 * 
	 * @param callback
	 *            The callback instance.
	 * @param bitmap
	 *            The bitmap to set to the brand background image view.
	 */
	BrandBackgroundRunnable(BrandBackgroundCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Runs on the UI thread, where views may be changed.
		callback.activity.brandBackground.setImageBitmap(bitmap);
	}

}
