/*
 * Posted by ResumeAllQueueItemsTask.notifySuccess, it calls the resume-all listener's success
 * callback with the task's context.
 */
package com.ixletor.vstb.download.queue.callbacks;

class ResumeAllSuccessNotifier
    implements Runnable
{

    final ResumeAllQueueItemsTask task;

    ResumeAllSuccessNotifier(ResumeAllQueueItemsTask resumeallqueueitemstask)
    {
        task = resumeallqueueitemstask;
    }

    @Override
    public void run()
    {
        task.listener.onResumeAllQueueItemsSucceeded(task.getContext());
    }
}
