/*
 * Tells a PauseAllQueueItemsTask's listener that pausing all queue items succeeded, passing along
 * the task's context.
 */
package com.ixletor.vstb.download.queue.callbacks;

class PauseAllSuccessNotifier
    implements Runnable
{

    final PauseAllQueueItemsTask task;

    PauseAllSuccessNotifier(PauseAllQueueItemsTask task1)
    {
        task = task1;
    }

    @Override
    public void run()
    {
        task.listener.onPauseAllQueueItemsSucceeded(task.getContext());
    }
}
