/*
 * Given to execute by RetrieveDownloadQueueTask.run; when run, it reports a retrieval failure
 * whose error is built from GENERAL_LIBRARY_NOT_RUNNING instead of being supplied by the caller.
 */
package com.ixletor.vstb.download.queue.callbacks;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class RetrieveQueueFailureNotifier
    implements Runnable
{

    final RetrieveDownloadQueueTask task;

    RetrieveQueueFailureNotifier(RetrieveDownloadQueueTask retrievedownloadqueuetask)
    {
        task = retrievedownloadqueuetask;
    }

    @Override
    public void run()
    {
        task.listener.onRetrieveDownloadQueueFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), task.getContext());
    }
}
