/*
 * Holds the Future of a submitted task. Its constructor is package-private, so only code in this
 * package, such as TaskExecutor, can create one.
 */
package com.ixletor.rogers.raptv.concurrent;

import java.util.concurrent.Future;

/**
 * The handle of a task submitted to TaskExecutor.
 */
public final class TaskHandle
{
	private final Future<?> future;

	TaskHandle(final Future<?> future)
	{
		this.future = future;
	}
}
