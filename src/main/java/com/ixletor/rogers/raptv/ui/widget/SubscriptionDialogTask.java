package com.ixletor.rogers.raptv.ui.widget;

import android.app.AlertDialog;
import android.location.Location;

import com.ixletor.rodo.R;

/**
 * <p>
 * Callback task that displays the subscription confirm dialog.
 * </p>
 *
 */
final class SubscriptionDialogTask implements Runnable {
	/**
	 * <p>
	 * The owner of the task.
	 * </p>
	 */
	final PlaybackInitializer initializer;
	/**
	 * <p>
	 * The user's location, passed on to the ensuing callbacks.
	 * </p>
	 */
	final Location location;
	/**
	 * <p>
	 * The message that will be displayed to the user.
	 * </p>
	 */
	final String message;

	SubscriptionDialogTask(PlaybackInitializer owner, Location l, String m) {
		initializer = owner;
		location = l;
		message = m;
	}

	@Override
	public final void run() {
		// A task queued earlier can still run after the initializer stops, so the check keeps a
		// stale dialog from appearing over a finished playback.
		if (!initializer.cancelled) {
			// Do not display the message once the initializer has stopped.
			SubscriptionDeclineListener decline = new SubscriptionDeclineListener(this);

			// Flipped button labels: decline is the positive button.
			SubscriptionAcceptListener accept = new SubscriptionAcceptListener(this);
			AlertDialog.Builder dialog = new AlertDialog.Builder(initializer.context);
			// Decline goes on the positive button and accept on the negative; swapping them
			// changes which listener each label triggers. Not cancelable, so one of the two
			// listeners always decides the outcome.
			dialog.setMessage(message).setPositiveButton(R.string.subscription_decline, decline)
					.setNegativeButton(R.string.subscription_accept, accept).setCancelable(false).create().show();
		}
	}
}
