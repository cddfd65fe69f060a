/*
 * Passed to execute from ResumeQueueItemTask.run, it reports a single-item resume failure built
 * from the GENERAL_LIBRARY_NOT_RUNNING code, needing no error from its creator.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class ResumeQueueItemFailureNotifier
    implements Runnable
{

    final ResumeQueueItemTask task;

    ResumeQueueItemFailureNotifier(ResumeQueueItemTask queueitemtask)
    {
        task = queueitemtask;
    }

    @Override
    public void run()
    {
        task.listener.onResumeQueueItemFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), task.getContext());
    }
}
