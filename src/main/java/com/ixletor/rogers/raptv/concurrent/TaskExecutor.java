/*
 * Wraps each submitted task in a FutureTask that records its scale and a submission number, and
 * runs it on a four-thread pool whose waiting queue is ordered by TaskOrder. The ordering applies
 * only to tasks that wait: while a thread is free, a task starts at once whatever its scale.
 */
package com.ixletor.rogers.raptv.concurrent;

import java.util.Comparator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of background threads that takes waiting tasks highest scale first, and in the
 * order they came among equals.
 */
public final class TaskExecutor
{
	private static final int THREADS = 4;

	private final ThreadPoolExecutor pool;

	private long sequence = 0;

	public TaskExecutor()
	{
		// Core and maximum are both 4 and the queue is unbounded, so the pool never grows past
		// four threads. 11 is only the queue's initial capacity.
		this.pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11, new TaskOrder()), ThreadUtils.daemonThreads("task"));
		// Idle threads, core ones included, end after 30 seconds, so an unused executor holds no
		// threads.
		this.pool.allowCoreThreadTimeOut(true);
	}

	public final TaskHandle submit(final PriorityRunnable task)
	{
		final QueuedTask queued;
		// The counter is read and incremented under the lock, so two submitters never get the same
		// number.
		synchronized (this)
		{
			queued = new QueuedTask(task, this.sequence++);
		}
		this.pool.execute(queued);
		return new TaskHandle(queued);
	}

	private static final class QueuedTask extends FutureTask<Void>
	{
		final int scale;
		final long sequence;

		QueuedTask(final PriorityRunnable task, final long sequence)
		{
			super(task, null);
			// The scale is captured at submission; a later change in the priority's scale does not
			// reorder a waiting task.
			this.scale = task.getScale();
			this.sequence = sequence;
		}
	}

	private static final class TaskOrder implements Comparator<Runnable>
	{
		@Override
		public final int compare(final Runnable a, final Runnable b)
		{
			// The casts hold because submit hands only QueuedTask instances to the pool.
			final QueuedTask x = (QueuedTask) a;
			final QueuedTask y = (QueuedTask) b;
			if (x.scale != y.scale)
			{
				// Higher scale sorts first: scale 5 against 0 returns -1. Equal scales fall back
				// to submission order, so sequence 3 runs before 7.
				return x.scale > y.scale ? -1 : 1;
			}
			return Long.compare(x.sequence, y.sequence);
		}
	}
}
