/*
 * Handed to execute by ResumeAllQueueItemsTask.run, it reports a resume-all failure to the
 * listener with an error built from GENERAL_LIBRARY_NOT_RUNNING instead of one passed in.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class ResumeAllFailureNotifier
    implements Runnable
{

    final ResumeAllQueueItemsTask task;

    ResumeAllFailureNotifier(ResumeAllQueueItemsTask resumeallqueueitemstask)
    {
        task = resumeallqueueitemstask;
    }

    @Override
    public void run()
    {
        task.listener.onResumeAllQueueItemsFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), task.getContext());
    }
}
