package com.ixletor.vstb.hidden.concurrent.executor;

/**
 * Receives the outcome of a task run by the {@link PriorityTaskExecutor}.
 *
 * @param <T> the type of the task's result
 */
public interface IRunnableResultsListener<T> {

    void onComplete(T result, Object key);

    void onError(SystemError error, Object key);

    void onCancel(Object key);
}
