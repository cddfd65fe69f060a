package com.ixletor.rogers.raptv.location;

import android.content.Intent;

/**
 * Hands a received broadcast intent to the monitor on another thread.
 */
final class IntentDispatcher implements Runnable {

	/**
	 * Runs a single connectivity change on the thread that ThreadUtils supplies.
	 */
	final ConnectionMonitor monitor;
	final Intent intent;

	IntentDispatcher(final ConnectionMonitor monitor, final Intent intent) {
		this.monitor = monitor;
		this.intent = intent;
	}

	@Override
	public final void run() {
		this.monitor.handleConnectivityChange(this.intent);
	}

}
