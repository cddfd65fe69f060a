/*
 * Changes the controller's state to newState only if it still equals expectedState; the check and
 * the write happen together under the controller lock, so a transition reached in the meantime is
 * not overwritten.
 */
package com.ixletor.vstb.nexplayer.core;

class ConditionalStateChangeTask implements Runnable {
	final PlayerState newState;
	final PlayerController controller;
	final PlayerState expectedState;

	ConditionalStateChangeTask(final PlayerController playerController, final PlayerState expectedState, final PlayerState newState) {
		this.controller = playerController;
		this.expectedState = expectedState;
		this.newState = newState;
	}

	@Override
	public void run() {
		// setState takes the same lock again, which works because the lock is reentrant.
		this.controller.lock.lock();
		try {
			if (this.controller.state == this.expectedState) {
				this.controller.setState(this.newState);
			}
		}
		finally {
			this.controller.lock.unlock();
		}
	}
}
