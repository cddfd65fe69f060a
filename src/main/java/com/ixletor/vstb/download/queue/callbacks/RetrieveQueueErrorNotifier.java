/*
 * Posted by RetrieveDownloadQueueTask.fail; run passes the stored QPError and the task's context
 * unchanged to the listener's onRetrieveDownloadQueueFailed callback.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;

class RetrieveQueueErrorNotifier
    implements Runnable
{

    final QPError error;
    final RetrieveDownloadQueueTask task;

    RetrieveQueueErrorNotifier(RetrieveDownloadQueueTask retrievedownloadqueuetask, QPError qperror)
    {
        task = retrievedownloadqueuetask;
        error = qperror;
    }

    @Override
    public void run()
    {
        task.listener.onRetrieveDownloadQueueFailed(error, task.getContext());
    }
}
