/*
 * Posted by ResumeAllQueueItemsTask.fail, it holds the failing QPError and, when run, passes it
 * with the task's context to the resume-all listener's failure callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class ResumeAllErrorNotifier
    implements Runnable
{

    final QPError error;
    final ResumeAllQueueItemsTask task;

    ResumeAllErrorNotifier(ResumeAllQueueItemsTask resumeallqueueitemstask, QPError qperror)
    {
        task = resumeallqueueitemstask;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onResumeAllQueueItemsFailed(error, task.getContext());
    }
}
