/*
 * Lazily creates one TaskExecutor and returns it on every call. The method is synchronized so
 * concurrent first calls share the same executor.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.concurrent.TaskExecutor;

public final class ExecutorProvider {

	private static TaskExecutor executor = null;

	public static synchronized TaskExecutor getExecutor() {
		if (executor == null) {
			executor = new TaskExecutor();
		}
		return executor;
	}
}
