/*
 * Runnable whose priority comes from a Prioritized given at construction, such as
 * TaskPriority.NORM; subclasses supply run().
 */
package com.ixletor.rogers.raptv.concurrent;

/**
 * A task that TaskExecutor runs in order of its priority.
 */
public abstract class PriorityRunnable implements Runnable, Prioritized
{
	private final Prioritized priority;

	protected PriorityRunnable(final Prioritized priority)
	{
		this.priority = priority;
	}

	@Override
	public int getScale()
	{
		// Delegated on every call, so the value comes from the Prioritized each time it is asked.
		return this.priority.getScale();
	}
}
