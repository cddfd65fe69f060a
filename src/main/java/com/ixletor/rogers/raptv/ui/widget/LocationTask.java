/*
 * Hands a found location to its PlaybackInitializer, unless that initializer was cancelled in the
 * meantime.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.location.Location;

/**
 * <p>
 * Callback task that goes on with the playback start once the user's location is known.
 * </p>
 *
 */
final class LocationTask implements Runnable {
	/**
	 * <p>
	 * The owner of the task.
	 * </p>
	 */
	final PlaybackInitializer initializer;
	/**
	 * <p>
	 * The user's location.
	 * </p>
	 */
	final Location location;

	LocationTask(PlaybackInitializer owner, Location l) {
		initializer = owner;
		location = l;
	}

	@Override
	public final void run() {
		// cancelled is read when the task runs, not when it is posted, so a cancel in between
		// drops the location.
		if (!initializer.cancelled) {
			initializer.onLocationFound(location);
		}
	}
}
