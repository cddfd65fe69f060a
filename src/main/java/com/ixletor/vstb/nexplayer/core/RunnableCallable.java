/*
 * Adapts a Runnable to Callable<Boolean>: it returns true once run finishes, and any exception
 * from run propagates out of call.
 */
package com.ixletor.vstb.nexplayer.core;

import java.util.concurrent.Callable;

final class RunnableCallable implements Callable<Boolean> {
	
	final Runnable runnable;

	RunnableCallable(final Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public Boolean call() throws Exception {
		this.runnable.run();
		return Boolean.valueOf(true);
	}
}
