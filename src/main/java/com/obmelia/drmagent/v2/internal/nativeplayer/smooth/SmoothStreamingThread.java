package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Superclass for threads stopped by clearing a flag checked in their loops.
 */
public abstract class SmoothStreamingThread extends Thread {

	/**
	 * When false, the thread will stop.
	 */
	protected volatile boolean running = true;

	/**
	 * Request stop.
	 */
	public final void requestStop() {
		// Stopping is cooperative. The thread ends only when its loop next reads the flag.
		this.running = false;
	}

	/**
	 * Check if thread is still running (not stopped).
	 *
	 * @return {@code true} if is running, {@code false} otherwise.
	 */
	public final boolean isRunning() {
		return this.running;
	}

	/**
	 * Will throw an InterruptedException if the current thread was interrupted.
	 *
	 * @throws InterruptedException
	 *             the interrupted exception
	 */
	protected static void checkInterrupted() throws InterruptedException {
		// isInterrupted() leaves the interrupt flag set, so code further up can still see it.
		if (Thread.currentThread().isInterrupted()) {
			DRMUtilities.logDebug("SmoothStreamingThread", "Interrupted, will bail");
			throw new InterruptedException("Interrupted during execution");
		}
	}
}
