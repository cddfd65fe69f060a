/*
 * Wakes every thread waiting on the controller's stateChanged condition, taking the lock first
 * because signalAll requires the lock to be held.
 */
package com.ixletor.vstb.nexplayer.core;

class SignalAllTask implements Runnable {
	final PlayerController controller;

	SignalAllTask(final PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.lock.lock();
		try {
			this.controller.stateChanged.signalAll();
		}
		finally {
			this.controller.lock.unlock();
		}
	}
}
