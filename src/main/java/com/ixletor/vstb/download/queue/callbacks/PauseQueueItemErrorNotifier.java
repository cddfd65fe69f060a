/*
 * Carries one QPError chosen by the caller and, when run, hands it together with the task's
 * context to the single-item pause listener's failure callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class PauseQueueItemErrorNotifier
    implements Runnable
{

    final QPError error;
    final PauseQueueItemTask task;

    PauseQueueItemErrorNotifier(PauseQueueItemTask pausequeueitemtask, QPError qperror)
    {
        task = pausequeueitemtask;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onPauseQueueItemFailed(error, task.getContext());
    }
}
