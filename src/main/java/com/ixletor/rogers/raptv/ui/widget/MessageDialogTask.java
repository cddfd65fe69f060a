package com.ixletor.rogers.raptv.ui.widget;

import android.app.AlertDialog;
import android.location.Location;

import com.ixletor.rodo.R;

/**
 * <p>
 * Callback task that displays message dialogs.
 * </p>
 *
 */
final class MessageDialogTask implements Runnable {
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

	MessageDialogTask(PlaybackInitializer o, Location l, String m) {
		initializer = o;
		location = l;
		message = m;
	}

	@Override
	public final void run() {
		// Skips showing the dialog if the initializer stopped before this task ran.
		if (!initializer.cancelled) {
			// Do not display the message once the initializer has stopped.
			OptionalDeclineListener decline = new OptionalDeclineListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(initializer.context);
			// The only button is labelled accept but is wired to the decline listener, and the
			// dialog cannot be cancelled, so pressing it is the only way out.
			builder.setMessage(message).setPositiveButton(R.string.accept_button, decline).setCancelable(false).create()
					.show();
		}
	}

}
