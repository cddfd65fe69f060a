/*
 * Single-constant enum giving scale 0, the baseline against which TaskExecutor orders tasks.
 */
package com.ixletor.rogers.raptv.concurrent;

/**
 * The base priority of background tasks.
 */
public enum TaskPriority implements Prioritized
{
	NORM;

	@Override
	public final int getScale()
	{
		return 0;
	}
}
