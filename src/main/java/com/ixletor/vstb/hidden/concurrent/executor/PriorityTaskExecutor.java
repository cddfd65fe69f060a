package com.ixletor.vstb.hidden.concurrent.executor;

import com.ixletor.vstb.hidden.network.http.HttpRequestRunnable;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared pool that runs submitted tasks on background threads, the task with the lowest priority
 * value first, tasks of equal priority in the order they came.
 */
public final class PriorityTaskExecutor {

    public static final int DEFAULT_PRIORITY = 5;
    private static final int POOL_SIZE = 3;

    private static PriorityTaskExecutor sInstance;

    private final ThreadPoolExecutor mExecutor;
    private final AtomicLong mSequence = new AtomicLong();

    private PriorityTaskExecutor() {
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized PriorityTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new PriorityTaskExecutor();
        }
        return sInstance;
    }

    /**
     * Queues a task; an {@link HttpRequestRunnable} runs at its own priority, any other task at
     * {@link #DEFAULT_PRIORITY}.
     */
    public void submit(Runnable task) {
        int priority = task instanceof HttpRequestRunnable
                ? ((HttpRequestRunnable<?>) task).getPriority() : DEFAULT_PRIORITY;
        mExecutor.execute(new PrioritizedTask(task, priority, mSequence.getAndIncrement()));
    }

    private static final class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
        private final Runnable mTask;
        private final int mPriority;
        private final long mSequence;

        PrioritizedTask(Runnable task, int priority, long sequence) {
            mTask = task;
            mPriority = priority;
            mSequence = sequence;
        }

        @Override
        public void run() {
            mTask.run();
        }

        @Override
        public int compareTo(PrioritizedTask other) {
            if (mPriority != other.mPriority) {
                return mPriority < other.mPriority ? -1 : 1;
            }
            return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
        }
    }
}
