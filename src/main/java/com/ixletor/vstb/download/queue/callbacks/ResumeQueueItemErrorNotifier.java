/*
 * Posted by ResumeQueueItemTask.fail with the error it received; run forwards that error and the
 * task's context to the single-item resume listener's failure callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class ResumeQueueItemErrorNotifier
    implements Runnable
{

    final QPError error;
    final ResumeQueueItemTask task;

    ResumeQueueItemErrorNotifier(ResumeQueueItemTask queueitemtask, QPError qperror)
    {
        task = queueitemtask;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onResumeQueueItemFailed(error, task.getContext());
    }
}
