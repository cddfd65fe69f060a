/*
 * Runs tasks on one shared pool of three to 128 threads, either without waiting or with a bounded
 * wait.
 */
package com.ixletor.vstb.nexplayer.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static final String errorPrefix;
    static {
		errorPrefix = (
		
		""

		).intern();
    }
	
	private static final ThreadFactory threadFactory;
	private static final BlockingQueue<Runnable> workQueue;
	
	private static final Executor executor;
	
	static {
		threadFactory = new NamedThreadFactory();
		workQueue = new SynchronousQueue<Runnable>();
		// The synchronous queue holds no tasks, so each submit needs an idle or a new thread; with
		// all 128 threads busy, CallerRunsPolicy runs the task on the submitting thread.
		executor = new ThreadPoolExecutor(3, 128, 10, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	public static void execute(Runnable task) {
		executor.execute(task);
	}

	public static void executeWithTimeout(Runnable task, int timeoutVal, TimeUnit timeoutUnit) {
		final FutureTask<?> f = new FutureTask<Boolean>(new RunnableCallable(task));
		execute(f);
		try {
			// A timeout, an interrupt or a task failure is rethrown unchecked, with the task in
			// the message; the task is not cancelled.
			f.get(timeoutVal, timeoutUnit);
		} catch (final Exception e) {
			throw new RuntimeException(errorPrefix + task, e);
		}
	}
	
}
