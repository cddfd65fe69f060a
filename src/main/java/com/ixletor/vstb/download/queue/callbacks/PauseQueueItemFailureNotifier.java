/*
 * When run, reports a single-item pause failure to the task's listener using an error built from
 * the GENERAL_LIBRARY_NOT_RUNNING code, so the constructor needs only the task.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class PauseQueueItemFailureNotifier
    implements Runnable
{

    final PauseQueueItemTask task;

    PauseQueueItemFailureNotifier(PauseQueueItemTask pausequeueitemtask)
    {
        task = pausequeueitemtask;
    }

    @Override
    public void run()
    {
        task.listener.onPauseQueueItemFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), task.getContext());
    }
}
