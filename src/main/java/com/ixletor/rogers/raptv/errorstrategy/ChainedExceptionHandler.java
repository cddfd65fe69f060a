/*
 * Uncaught exception handler that logs every crash and then either swallows it or hands it to a
 * chained handler. Which one happens depends on the current thread and the configured error
 * strategy.
 */
package com.ixletor.rogers.raptv.errorstrategy;

import android.util.Log;

import com.ixletor.rogers.raptv.concurrent.ThreadUtils;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;

import org.apache.commons.lang3.Validate;

public final class ChainedExceptionHandler
		implements
		Thread.UncaughtExceptionHandler {

	/**
	 * Receives every exception that is not swallowed. The constructor rejects null through
	 * Validate.notNull.
	 */
	private Thread.UncaughtExceptionHandler delegate = null;

	public ChainedExceptionHandler(final Thread.UncaughtExceptionHandler chain) {
		super();
		Validate.notNull(chain, "chain must not be null");
		delegate = chain;
	}

	@Override
	public final void uncaughtException(final Thread thread,
			final Throwable e) {
		Log.e("RAPTV", "Uncaught Exception", e);
		final String message = e.getMessage();
		final boolean uiThread = ThreadUtils.isOnMainThread(thread);
		AppConfiguration.getInstance();
		final String msg = message + ", isUiThread " + uiThread
				+ ", suppressErrorStrategy "
				+ AppConfiguration.getErrorStrategy();
		// This check reads the current thread through isMainThread, not the thread argument. Off
		// the main thread with strategy LOG_ERROR, the exception is only logged and the delegate
		// is never called.
		if (!ThreadUtils.isMainThread()) {
			AppConfiguration.getInstance();
			if (AppConfiguration.getErrorStrategy() == ErrorStrategyFactory.StrategyType.LOG_ERROR) {
				Log.e("RAPTV", "Not force closing because of " + e, e);
				return;
			}
		}
		// uncaught exceptions on the UI thread are always passed on to the chained handler
		Log.e("RAPTV", msg, e);
		delegate.uncaughtException(thread, e);
	}
}
