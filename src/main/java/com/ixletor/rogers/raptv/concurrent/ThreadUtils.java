/*
 * Holds one shared cached pool of daemon threads for background work, and tells whether a thread
 * is the main looper's thread. daemonThreads also names TaskExecutor's threads.
 */
package com.ixletor.rogers.raptv.concurrent;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread and tells the main thread apart.
 */
public final class ThreadUtils
{
	/**
	 * A cached pool starts a new thread when none is idle instead of queuing, so tasks never wait
	 * behind one another. Idle threads end after 60 seconds.
	 */
	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(daemonThreads("background"));

	private ThreadUtils()
	{
	}

	/**
	 * Runs the task on a background thread.
	 */
	public static void execute(final Runnable task)
	{
		BACKGROUND.execute(task);
	}

	/**
	 * @throws IllegalStateException on the main thread
	 */
	public static void assertNotMainThread()
	{
		if (isMainThread())
		{
			throw new IllegalStateException("must not be called on the main thread");
		}
	}

	public static boolean isMainThread()
	{
		return isOnMainThread(Thread.currentThread());
	}

	public static boolean isOnMainThread(final Thread thread)
	{
		// Compares thread identity with the main looper's thread, so it works from any thread,
		// with or without a Looper of its own.
		return Looper.getMainLooper().getThread() == thread;
	}

	static ThreadFactory daemonThreads(final String name)
	{
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory()
		{
			@Override
			public Thread newThread(final Runnable task)
			{
				// Each factory has its own counter, so names run task-1, task-2 and so on per
				// factory.
				final Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
				// Daemon threads do not keep the JVM alive at exit.
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
