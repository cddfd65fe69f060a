/*
 * Turns any pending start, resume or seek into STARTED.
 */
package com.ixletor.vstb.nexplayer.core;

/**
 * Run on each time report of the engine: time only advances while playing, so a start, resume or
 * seek still waiting for its completion has in fact completed.
 */
class TimeTask implements Runnable {
	final StateTrackingListener listener;

	TimeTask(final StateTrackingListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		final PlayerController controller = this.listener.playerController;
		// The check and the change happen under the controller's lock, so no other locked state
		// change can slip in between them.
		controller.lock.lock();
		try {
			// Every other state, such as ATTEMPTING_PAUSE, PAUSED or ATTEMPTING_STOP, is left as
			// it is, so a late time report cannot undo a pause or a stop.
			if (controller.state == PlayerState.ATTEMPTING_START || controller.state == PlayerState.ATTEMPTING_RESUME
					|| controller.state == PlayerState.ATTEMPTING_SEEK) {
				controller.setState(PlayerState.STARTED);
			}
		} finally {
			controller.lock.unlock();
		}
	}
}
