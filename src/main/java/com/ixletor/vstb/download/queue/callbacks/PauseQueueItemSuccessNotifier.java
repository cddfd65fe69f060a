/*
 * When run, calls the single-item pause listener's success callback with the owning task's
 * context; it holds nothing but that task.
 */
package com.ixletor.vstb.download.queue.callbacks;

class PauseQueueItemSuccessNotifier
    implements Runnable
{

    final PauseQueueItemTask task;

    PauseQueueItemSuccessNotifier(PauseQueueItemTask pausequeueitemtask)
    {
        task = pausequeueitemtask;
    }

    @Override
    public void run()
    {
        task.listener.onPauseQueueItemSucceeded(task.getContext());
    }
}
