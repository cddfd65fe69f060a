package com.ixletor.rogers.raptv.channel;

import android.content.DialogInterface;

/**
 * The listener which finishes the current activity when the failure dialog
 * is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The callback instance.
	 */
	final ErrorDialogRunnable owner;
	
	/**
	 * The constructor method.
	 * 
	 * @param owner
	 *            The callback instance.
	 */
	DialogCancelListener(ErrorDialogRunnable owner) {
		// Holds the runnable so it can reach the activity through its callback.
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Leaves the screen that failed to load.
		owner.owner.activity.finish();
	}

}
