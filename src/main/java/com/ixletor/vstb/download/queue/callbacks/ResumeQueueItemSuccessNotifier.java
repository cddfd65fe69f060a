/*
 * Posted by ResumeQueueItemTask.notifySuccess; run invokes the single-item resume listener's
 * success callback with the task's context.
 */
package com.ixletor.vstb.download.queue.callbacks;

class ResumeQueueItemSuccessNotifier
    implements Runnable
{

    final ResumeQueueItemTask task;

    ResumeQueueItemSuccessNotifier(ResumeQueueItemTask queueitemtask)
    {
        task = queueitemtask;
    }

    @Override
    public void run()
    {
        task.listener.onResumeQueueItemSucceeded(task.getContext());
    }
}
