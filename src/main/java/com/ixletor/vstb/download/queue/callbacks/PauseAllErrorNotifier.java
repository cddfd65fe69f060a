/*
 * Delivers a given QPError to a PauseAllQueueItemsTask's listener as a pause-all failure, passing
 * the task's context; run does nothing else.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class PauseAllErrorNotifier
    implements Runnable
{

    final QPError error;
    final PauseAllQueueItemsTask task;

    PauseAllErrorNotifier(PauseAllQueueItemsTask task1, QPError qperror)
    {
        task = task1;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onPauseAllQueueItemsFailed(error, task.getContext());
    }
}
