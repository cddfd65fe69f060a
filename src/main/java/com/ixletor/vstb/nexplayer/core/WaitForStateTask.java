/*
 * Blocks until the controller's state is in the list, then runs the task while still holding the
 * lock. Each wait lasts up to 60 s and starts again after every signal. After a timeout, the
 * skipLoops value read at the start decides whether the task is skipped or run anyway. An
 * interrupt returns without running the task.
 */
package com.ixletor.vstb.nexplayer.core;

import java.util.List;
import java.util.concurrent.TimeUnit;

class WaitForStateTask implements Runnable {
	
	final List runWhen;
	final Runnable task;
	final PlayerController controller;

	WaitForStateTask(final PlayerController playerController, final List<PlayerState> list, final Runnable runnable) {
		this.controller = playerController;
		this.runWhen = list;
		this.task = runnable;
	}

	@Override
	public void run() {
		final boolean skipLoops=PlayerController.skipLoops;
		this.controller.lock.lock();
		try {
			while (!this.runWhen.contains(this.controller.state)) {
				// await returns false only when the full 60 s pass without a signal.
				if (!this.controller.stateChanged.await(60L, TimeUnit.SECONDS)) {
					if (skipLoops) {
						return;
					}
					// The task still runs once the wait times out
					break;
				}
			}
			this.task.run();
		}
		catch(final InterruptedException ex){
		}
		finally {
			this.controller.lock.unlock();
		}
	}
}
