package com.ixletor.rogers.raptv.channel;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The runnable which is run on the UI thread to set a bitmap
 * to the title image view.
 */
final class TitleImageRunnable implements Runnable {
	
	/**
	 * The callback instance.
	 */
	final TitleImageCallback callback; 
	
	/**
	 * The bitmap.
	 */
	final Bitmap bitmap; 
	
	/**
	 * The constructor method.
	 * 
	 * @param callback
	 *            The callback instance.
	 * @param bitmap
	 *            The bitmap.
	 */
	TitleImageRunnable(TitleImageCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Puts the bitmap as the left drawable of the title, sized to its own bounds.
		callback.activity.titleView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(callback.activity.getResources(), 
				bitmap), null, null, null);
	}

}
