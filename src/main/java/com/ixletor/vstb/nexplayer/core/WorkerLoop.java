/*
 * Runs the controller's command loop on its thread; an interrupt ends the loop and the thread
 * without any report.
 */
package com.ixletor.vstb.nexplayer.core;

class WorkerLoop implements Runnable {
	final PlayerController controller;

	WorkerLoop(final PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			this.controller.runCommandLoop();
		} catch (InterruptedException ex) {
		}
	}
}
